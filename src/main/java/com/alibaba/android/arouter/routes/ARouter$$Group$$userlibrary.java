/*
 * Fills a route table for the "userlibrary" group: each call to loadInto puts seventeen entries
 * into the given map, each keyed by a path starting with "/userlibrary/" and holding a RouteMeta
 * that ties that path to an activity class. The userlibrary root class registers this class under
 * the group name "userlibrary", which is how the group's entries are reached. Keys are plain
 * strings, so Map.put overwrites any entry already in the map under the same path.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.belvibex.userlibrary.ui.draftandsent.DraftActivity;
import com.belvibex.userlibrary.ui.draftandsent.DraftActivityNew;
import com.belvibex.userlibrary.ui.feedback.FeedbackActivity;
import com.belvibex.userlibrary.ui.follower.FollowOrFollwersActivity;
import com.belvibex.userlibrary.ui.order.MineOrderActivity;
import com.belvibex.userlibrary.ui.setting.AboutActivity;
import com.belvibex.userlibrary.ui.setting.BindOrChangephoneNumActivity;
import com.belvibex.userlibrary.ui.setting.SettingActivity;
import com.belvibex.userlibrary.ui.setting.WriteoffActivity;
import com.belvibex.userlibrary.ui.task.CreditsSubsidiaryActivity;
import com.belvibex.userlibrary.ui.task.ExChangeCenterActivity;
import com.belvibex.userlibrary.ui.task.SingInActivity;
import com.belvibex.userlibrary.ui.task.TaskActivity;
import com.belvibex.userlibrary.ui.task.TaskActivityNew;
import com.belvibex.userlibrary.ui.task.TaskStateActivity;
import com.belvibex.userlibrary.ui.userpage.UserInfoActivity;

import java.util.Map;

/**
 * Holds no state, so every call to loadInto builds new RouteMeta objects and new parameter maps.
 */
public class ARouter$$Group$$userlibrary implements IRouteGroup {
  /**
   * Loads this group's routes into the given map.
   *
   * @param atlas The data repo.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Each entry repeats its key as the path argument and passes "userlibrary" as the group. A
    // null fifth argument means the route gets no parameter-name map. Every route in this group
    // passes -1 and Integer.MIN_VALUE as its last two values.
    atlas.put("/userlibrary/aboutactivity", RouteMeta.build(RouteType.ACTIVITY, AboutActivity.class, "/userlibrary/aboutactivity", "userlibrary", null, -1, Integer.MIN_VALUE));
    // This path and the next both lead to BindOrChangephoneNumActivity. Only the next one declares
    // a "type" parameter, so callers using this path get no parameter map.
    atlas.put("/userlibrary/accountsafeactivity", RouteMeta.build(RouteType.ACTIVITY, BindOrChangephoneNumActivity.class, "/userlibrary/accountsafeactivity", "userlibrary", null, -1, Integer.MIN_VALUE));
    atlas.put("/userlibrary/bindorchangephonenumactivity", RouteMeta.build(RouteType.ACTIVITY, BindOrChangephoneNumActivity.class, "/userlibrary/bindorchangephonenumactivity", "userlibrary", new java.util.HashMap<String, Integer>() {{put("type", 3); }}, -1, Integer.MIN_VALUE));
    atlas.put("/userlibrary/creditssubsidiaryactivity", RouteMeta.build(RouteType.ACTIVITY, CreditsSubsidiaryActivity.class, "/userlibrary/creditssubsidiaryactivity", "userlibrary", null, -1, Integer.MIN_VALUE));
    // Double-brace initialisation creates a new anonymous HashMap subclass on each call. This one
    // maps the parameter name "type" to the code 3, and later entries reuse the same form with
    // their own names.
    atlas.put("/userlibrary/draftactivity", RouteMeta.build(RouteType.ACTIVITY, DraftActivity.class, "/userlibrary/draftactivity", "userlibrary", new java.util.HashMap<String, Integer>() {{put("type", 3); }}, -1, Integer.MIN_VALUE));
    atlas.put("/userlibrary/draftactivitynew", RouteMeta.build(RouteType.ACTIVITY, DraftActivityNew.class, "/userlibrary/draftactivitynew", "userlibrary", null, -1, Integer.MIN_VALUE));
    // The declared parameter key is the exact string "totleCredit", and it is matched as written.
    atlas.put("/userlibrary/exchangecenteractivity", RouteMeta.build(RouteType.ACTIVITY, ExChangeCenterActivity.class, "/userlibrary/exchangecenteractivity", "userlibrary", new java.util.HashMap<String, Integer>() {{put("totleCredit", 3); }}, -1, Integer.MIN_VALUE));
    atlas.put("/userlibrary/feedbackactivity", RouteMeta.build(RouteType.ACTIVITY, FeedbackActivity.class, "/userlibrary/feedbackactivity", "userlibrary", null, -1, Integer.MIN_VALUE));
    atlas.put("/userlibrary/followorfollwersactivity", RouteMeta.build(RouteType.ACTIVITY, FollowOrFollwersActivity.class, "/userlibrary/followorfollwersactivity", "userlibrary", new java.util.HashMap<String, Integer>() {{put("type", 3); }}, -1, Integer.MIN_VALUE));
    atlas.put("/userlibrary/mineorderactivity", RouteMeta.build(RouteType.ACTIVITY, MineOrderActivity.class, "/userlibrary/mineorderactivity", "userlibrary", null, -1, Integer.MIN_VALUE));
    atlas.put("/userlibrary/settingactivity", RouteMeta.build(RouteType.ACTIVITY, SettingActivity.class, "/userlibrary/settingactivity", "userlibrary", null, -1, Integer.MIN_VALUE));
    atlas.put("/userlibrary/singinactivity", RouteMeta.build(RouteType.ACTIVITY, SingInActivity.class, "/userlibrary/singinactivity", "userlibrary", null, -1, Integer.MIN_VALUE));
    atlas.put("/userlibrary/taskactivity", RouteMeta.build(RouteType.ACTIVITY, TaskActivity.class, "/userlibrary/taskactivity", "userlibrary", null, -1, Integer.MIN_VALUE));
    // TaskActivity and TaskActivityNew are separate routes, and only this newer one declares a
    // parameter, "todayCredit".
    atlas.put("/userlibrary/taskactivitynew", RouteMeta.build(RouteType.ACTIVITY, TaskActivityNew.class, "/userlibrary/taskactivitynew", "userlibrary", new java.util.HashMap<String, Integer>() {{put("todayCredit", 3); }}, -1, Integer.MIN_VALUE));
    atlas.put("/userlibrary/taskstateactivity", RouteMeta.build(RouteType.ACTIVITY, TaskStateActivity.class, "/userlibrary/taskstateactivity", "userlibrary", new java.util.HashMap<String, Integer>() {{put("type", 3); }}, -1, Integer.MIN_VALUE));
    // This is the only entry in the group whose parameter code is 9 rather than 3, declared for
    // the key "userinfo".
    atlas.put("/userlibrary/userinfoactivity", RouteMeta.build(RouteType.ACTIVITY, UserInfoActivity.class, "/userlibrary/userinfoactivity", "userlibrary", new java.util.HashMap<String, Integer>() {{put("userinfo", 9); }}, -1, Integer.MIN_VALUE));
    // This is the last of the seventeen puts. No two paths in this method repeat, so the order of
    // the puts does not change the resulting map.
    atlas.put("/userlibrary/writeoffactivity", RouteMeta.build(RouteType.ACTIVITY, WriteoffActivity.class, "/userlibrary/writeoffactivity", "userlibrary", null, -1, Integer.MIN_VALUE));
  }
}
