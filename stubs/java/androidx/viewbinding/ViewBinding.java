// Stand-in for androidx.databinding:viewbinding (not served by any registry here): only the
// members PermissionX's generated dialog bindings use.
package androidx.viewbinding;

import android.view.View;

/** A generated binding of a layout. */
public interface ViewBinding {

    /** The root view of the bound layout. */
    View getRoot();
}
