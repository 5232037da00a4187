package com.belvibex.eduol

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.belvibex.communitylibrary.R
import com.belvibex.communitylibrary.api.HomeApi
import com.belvibex.communitylibrary.ui.dialog.CommentDialog
import com.belvibex.communitylibrary.ui.home.HomeFragment
import com.belvibex.communitylibrary.ui.home.HomeWebDetailActivity
import com.belvibex.communitylibrary.ui.home.HomeDetailActivity
import com.belvibex.communitylibrary.ui.home.MajorListActivity
import com.belvibex.communitylibrary.ui.home.MajorDetailActivity
import com.belvibex.communitylibrary.ui.home.SchoolListActivity
import com.belvibex.communitylibrary.ui.home.SchoolOrMajorDetailActivity
import com.belvibex.runtimelibrary.ui.web.WebViewActivity
import android.widget.ListView
import com.belvibex.communitylibrary.ui.community.CommunityFragment
import com.belvibex.communitylibrary.ui.community.adapter.CommunityChildRecycleViewAdapter
import com.belvibex.runtimelibrary.model.CommunityListItemDataBean
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.belvibex.communitylibrary.ui.home.model.Comment
import com.belvibex.eduol.ui.main.MainActivity
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import md5.CommonEncryptionUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The home tab's news, Q&A, colleges and majors, live replays, and the community's posts: J9-J11, J13, J15-J17, J36. */
@RunWith(RobolectricTestRunner::class)
class HomeAndCommunityTest : AppTest() {

    private val home get() = ServiceCreator.create(HomeApi::class.java)

    private fun signed(vararg p: Pair<String, Any>) = CommonEncryptionUtils.getEncryptionMap(mapOf(*p))

    private fun openMain(phone: String?): MainActivity {
        if (phone != null) signIn(phone)
        consentGiven()
        grantAppPermissions()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private inline fun <reified T : Fragment> FragmentActivity.fragment(): T =
        supportFragmentManager.fragments.filterIsInstance<T>().first()

    private fun View.list(id: Int): RecyclerView = findViewById(id)

    /** The row at [position], scrolled into view. */
    private fun RecyclerView.row(position: Int): View {
        scrollToPosition(position)
        measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        layout(0, 0, 720, 1280)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Builds the activity the app asked to start last, from the intent it sent. */
    private fun <T : Activity> started(cls: Class<T>): T {
        var intent: Intent? = null
        waitUntil { shadowOf(app).nextStartedActivity?.let { intent = it }; intent?.component?.className == cls.name }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The popup of this class shown over the activity. */
    private inline fun <reified T : View> Activity.popup(): T? = T::class.java.cast(find(window.decorView, T::class.java))

    private fun find(view: View, cls: Class<*>): View? = when {
        cls.isInstance(view) -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), cls) }.firstOrNull()
        else -> null
    }

    private fun newsComments(id: Int): List<Comment> = home.getNewsInfo(signed("id" to id, "page" to 1, "rows" to 100)).blockingFirst().V.list

    @Test
    fun newsArticleLoadsItsPageAndCommentsAndTakesLikesCommentsRepliesAndShares() {
        val main = openMain("13900000002")
        val consult = main.fragment<HomeFragment>().requireView().list(R.id.consultRecycleView)
        waitUntil { (consult.adapter?.itemCount ?: 0) > 0 }
        val news = home.getNews(signed("page" to 1, "provinceId" to 12, "rows" to 5)).blockingFirst().V.list[0]
        consult.row(0).performClick()
        val detail = started(HomeWebDetailActivity::class.java)

        val page = detail.findViewById<android.webkit.WebView>(R.id.webview)
        assertEquals(news.htmlUrl, shadowOf(page).lastLoadedUrl)
        val comments = detail.window.decorView.list(R.id.commentRecycleView)
        waitUntil { comments.adapter!!.itemCount == newsComments(news.id).size }

        detail.findViewById<EditText>(R.id.ll_post_details_write).setText("说得很清楚，谢谢")
        detail.findViewById<View>(R.id.commitTextView).performClick()
        waitUntil { comments.adapter!!.itemCount == newsComments(news.id).size && newsComments(news.id).any { it.content == "说得很清楚，谢谢" } }
        val mine = newsComments(news.id).first { it.content == "说得很清楚，谢谢" }
        assertEquals("说得很清楚，谢谢", (comments.row(0).findViewById<TextView>(R.id.contentTextView)).text.toString())

        comments.row(0).findViewById<View>(R.id.likeCountTextView).performClick()
        waitUntil { newsComments(news.id).first { it.id == mine.id }.isClickUp }

        comments.row(0).findViewById<View>(R.id.replyTextView).performClick()
        val thread = detail.popup<CommentDialog>()!!
        thread.findViewById<EditText>(R.id.ll_post_details_write).setText("补充一点")
        thread.findViewById<View>(R.id.commitTextView).performClick()
        waitUntil { home.consultCommentInfo(1, 100, mine.id).blockingFirst().V.list.any { it.content == "补充一点" } }

        detail.findViewById<View>(R.id.favorableTextView).performClick()
        waitUntil { home.getNews(signed("page" to 1, "provinceId" to 12, "rows" to 5)).blockingFirst().V.list.first { it.id == news.id }.isClickUp != news.isClickUp }

        detail.findViewById<View>(R.id.shareTextView).performClick()
        textViews(ShadowDialog.getLatestDialog().window!!.decorView).first { it.text == "微信好友" }.performClick()
        waitUntil { home.getNews(signed("page" to 1, "provinceId" to 12, "rows" to 5)).blockingFirst().V.list.first { it.id == news.id }.shareNum > news.shareNum }

        comments.row(0).findViewById<View>(R.id.deleteImageView).performClick()
        detail.popupView<View>(com.belvibex.runtimelibrary.R.id.ivTrue)!!.performClick()
        waitUntil { newsComments(news.id).none { it.id == mine.id } }
        waitUntil { comments.adapter!!.itemCount == newsComments(news.id).size }
    }

    private fun problemComments(id: Int): List<Comment> = home.getProInfo(signed("id" to id, "page" to 1, "rows" to 100)).blockingFirst().V.list

    private fun problems() = home.getProblems(signed("page" to 1, "provinceId" to 12, "rows" to 3)).blockingFirst().V.list

    @Test
    fun questionFromTheHomeListTakesCommentsRepliesLikesAndShares() {
        val main = openMain("13600000602")
        val questions = main.fragment<HomeFragment>().requireView().list(R.id.questionAnswerRecycleView)
        waitUntil { (questions.adapter?.itemCount ?: 0) > 0 }
        val problem = problems()[0]
        questions.row(0).performClick()
        val detail = started(HomeDetailActivity::class.java)
        assertEquals(problem.topic, detail.findViewById<TextView>(R.id.titleTextView).text.toString())
        val comments = detail.window.decorView.list(R.id.commentRecycleView)
        waitUntil { comments.adapter!!.itemCount == problemComments(problem.id).size }

        detail.findViewById<EditText>(R.id.ll_post_details_write).setText("先把基础打牢")
        detail.findViewById<View>(R.id.commitTextView).performClick()
        waitUntil { problemComments(problem.id).any { it.content == "先把基础打牢" } }
        val mine = problemComments(problem.id).first { it.content == "先把基础打牢" }
        waitUntil { comments.adapter!!.itemCount == problemComments(problem.id).size }

        comments.row(0).findViewById<View>(R.id.likeCountTextView).performClick()
        waitUntil { problemComments(problem.id).first { it.id == mine.id }.isClickUp }
        comments.row(0).findViewById<View>(R.id.replyTextView).performClick()
        val thread = detail.popup<CommentDialog>()!!
        thread.findViewById<EditText>(R.id.ll_post_details_write).setText("同意")
        thread.findViewById<View>(R.id.commitTextView).performClick()
        waitUntil { home.questionCommentInfo(signed("commentId" to mine.id, "page" to 1, "rows" to 10)).blockingFirst().V.list.any { it.content == "同意" } }

        detail.findViewById<View>(R.id.favorableTextView).performClick()
        waitUntil { problems().first { it.id == problem.id }.isClickUp != problem.isClickUp }
        detail.findViewById<View>(R.id.shareTextView).performClick()
        textViews(ShadowDialog.getLatestDialog().window!!.decorView).first { it.text == "微信好友" }.performClick()
        waitUntil { problems().first { it.id == problem.id }.shareNum > problem.shareNum }
    }

    /** Publishes a post as the signed-in user through the app's own call and answers its id. */
    private fun publish(title: String, vararg media: Pair<String, String>): Int =
        home.toPost(mapOf("articleContent" to "这是一篇测试用的帖子内容", "articleTitle" to title, "isDrafts" to "false",
            "provinceId" to "12", "topicId" to "-1", "mediaType" to "0") + media).blockingFirst().V.toInt()

    private fun postComments(id: Int): List<Comment> = home.getPostInfo(signed("postId" to id, "page" to 1, "rows" to 100)).blockingFirst().V.list

    private fun allPosts() = home.selectArticle(false, 12, 1, 100).blockingFirst().V.list

    /** The community tab's 全部 page, its row of the post opened. */
    private fun openPost(main: MainActivity, postId: Int): HomeDetailActivity {
        val pager = main.fragment<CommunityFragment>().requireView().findViewById<ViewPager>(R.id.viewPager)
        val feed = (pager.adapter as FragmentPagerAdapter).getItem(1).requireView().list(R.id.recycleView)
        @Suppress("UNCHECKED_CAST")
        fun rows() = (feed.adapter as CommunityChildRecycleViewAdapter<CommunityListItemDataBean>).data as List<CommunityListItemDataBean>
        waitUntil { rows().any { it.id == postId } }
        feed.row(rows().indexOfFirst { it.id == postId }).performClick()
        return started(HomeDetailActivity::class.java)
    }

    @Test
    fun postShowsItsPicturesAndTakesCommentsRepliesLikesAndAFollow() {
        signIn("13600000611")
        val postId = publish("我的备考计划分享", "mediaType" to "1", "imgUrl" to "files/post-1-a.png,files/post-1-b.png")
        val detail = openPost(openMain("13600000612"), postId)
        val pictures = detail.window.decorView.list(R.id.pictureRecycleView)
        assertEquals(2, pictures.adapter!!.itemCount)
        val comments = detail.window.decorView.list(R.id.commentRecycleView)

        detail.findViewById<EditText>(R.id.ll_post_details_write).setText("计划很详细")
        detail.findViewById<View>(R.id.commitTextView).performClick()
        waitUntil { postComments(postId).size == 1 && comments.adapter!!.itemCount == 1 }
        val mine = postComments(postId)[0]
        comments.row(0).findViewById<View>(R.id.likeCountTextView).performClick()
        waitUntil { postComments(postId)[0].isClickUp }
        comments.row(0).findViewById<View>(R.id.replyTextView).performClick()
        val thread = detail.popup<CommentDialog>()!!
        thread.findViewById<EditText>(R.id.ll_post_details_write).setText("收藏了")
        thread.findViewById<View>(R.id.commitTextView).performClick()
        waitUntil { home.communityCommentInfo(signed("commentId" to mine.id, "page" to 1, "rows" to 100)).blockingFirst().V.list.any { it.content == "收藏了" } }

        detail.findViewById<View>(R.id.favorableTextView).performClick()
        waitUntil { allPosts().first { it.id == postId }.isClickUp }
        detail.findViewById<View>(R.id.communityListItemFollowerTextView).performClick()
        waitUntil { allPosts().first { it.id == postId }.isAttention }

        comments.row(0).findViewById<View>(R.id.deleteImageView).performClick()
        detail.popupView<View>(com.belvibex.runtimelibrary.R.id.ivTrue)!!.performClick()
        waitUntil { postComments(postId).isEmpty() && comments.adapter!!.itemCount == 0 }
    }

    private fun Activity.list(id: Int): RecyclerView = findViewById(id)

    @Test
    fun hotMajorLeadsThroughMajorsAndCollegesToApplyOnlineAndCustomerService() {
        val main = openMain("13600000603")
        val hot = main.fragment<HomeFragment>().requireView().list(R.id.majorRecycleView)
        waitUntil { (hot.adapter?.itemCount ?: 0) > 0 }
        val subclass = home.getSubclassList().blockingFirst().V[0]
        hot.row(0).performClick()
        val majors = started(MajorListActivity::class.java)
        fun majorRows() = majors.list(R.id.recyclerView).adapter!!.itemCount
        waitUntil { majorRows() == home.getMajorList(12, 1, 10, null, null, subclass.id).blockingFirst().V.list.size }

        // a suggestion from the search box narrows the list to that major
        val major = home.getMajorList(12, 1, 10, null, null, subclass.id).blockingFirst().V.list.last()
        majors.findViewById<EditText>(R.id.searchEditView).setText(major.name.take(2))
        majors.findViewById<View>(R.id.searchTextView).performClick()
        waitUntil { shadowOf(app).latestPopupWindow?.isShowing == true }
        val suggestions = shadowOf(app).latestPopupWindow.contentView.findViewById<ListView>(R.id.listView)
        val at = (0 until suggestions.adapter.count).first { suggestions.adapter.getItem(it) == major.name }
        suggestions.performItemClick(suggestions.adapter.getView(at, null, suggestions), at, 0)
        waitUntil { majorRows() == 1 }
        majors.list(R.id.recyclerView).row(0).performClick()

        val majorDetail = started(MajorDetailActivity::class.java)
        val colleges = home.getCollegeList(12, 1, 10, major.id).blockingFirst().V.list
        waitUntil { majorDetail.list(R.id.recyclerView).adapter!!.itemCount == colleges.size }
        // the more link shows past ten colleges; it opens the full list of the colleges with this major
        majorDetail.findViewById<View>(R.id.moreTextView).performClick()
        val schools = started(SchoolListActivity::class.java)
        waitUntil { schools.list(R.id.recyclerView).adapter!!.itemCount == colleges.size }
        schools.list(R.id.recyclerView).row(0).performClick()

        val college = started(SchoolOrMajorDetailActivity::class.java)
        val collegeMajors = home.getMajorList(12, 1, 10, colleges[0].id).blockingFirst().V.list
        waitUntil { college.list(R.id.recyclerView).adapter!!.itemCount == collegeMajors.size }
        college.list(R.id.recyclerView).row(0).findViewById<View>(R.id.tvbaoming).performClick()
        val apply = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, apply.component!!.className)
        assertEquals("https://apply.example/gxplatform/zsbhtml/h5/applyonline/applyonline.html?type=1&provinceId=12&phone=13600000603".substringAfter("//"),
            apply.getStringExtra("urll")!!.substringAfter("//"))
        college.findViewById<View>(R.id.ivShare).performClick()
        assertEquals(1, shadowOf(app).nextStartedActivity.getIntExtra("type", -1))

        // back to the majors of the college, filtered by a type from the strip
        college.findViewById<View>(R.id.moreTextView).performClick()
        val collegeMajorList = started(MajorListActivity::class.java)
        fun collegeRows() = collegeMajorList.list(R.id.recyclerView).adapter!!.itemCount
        waitUntil { collegeRows() == collegeMajors.size }
        val strip = collegeMajorList.list(R.id.hlSviewRecyclerView)
        waitUntil { (strip.adapter?.itemCount ?: 0) > 1 }
        val types = home.getSubclassTypeList().blockingFirst().V.list
        val type = types.indexOfFirst { t -> collegeMajors.any { it.subclass == t.name } }
        strip.row(type + 1).findViewById<View>(com.belvibex.runtimelibrary.R.id.tvName).performClick()
        waitUntil { collegeRows() == collegeMajors.count { it.subclass == types[type].name } }
    }
}
