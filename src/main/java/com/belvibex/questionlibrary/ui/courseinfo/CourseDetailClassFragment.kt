/*
 * Renders an HTML course description into a text view inside a scroll view. The HTML string
 * arrives through the constructor and is saved in and restored from the instance state, because a
 * fragment recreated by the framework goes through the default empty value.
 */
package com.belvibex.questionlibrary.ui.courseinfo

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.widget.NestedScrollView

import com.belvibex.questionlibrary.R
import com.belvibex.runtimelibrary.BaseFragment
import com.zzhoujay.richtext.RichText

class CourseDetailClassFragment(var content: String = "") : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the saved HTML when the fragment is recreated. On a first creation the bundle
        // is null and the constructor value is kept.
        savedInstanceState?.getString("content")?.let { content = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("content", content)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_course_detail_class, container, false)
        return super.onCreateView(rootView)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // RichText's cache directory is set before init binds HTML, so images in content have
        // somewhere to cache.
        RichText.initCacheDir(getActivity() as Context)
        init()
    }

    private fun init() {
        // Binding to this fragment ties the rendering to the fragment's lifecycle.
        RichText.fromHtml(content).bind(this).into(requireView().findViewById(R.id.tvTitle))
        requireView().findViewById<NestedScrollView>(R.id.scroll).setOnScrollChangeListener {
                _: NestedScrollView,
                _: Int, _: Int, _: Int, _: Int ->
        }
    }


}
