/*
 * Routes clicks from a comment row of the detail screen to actions on HomeDetailActivity, chosen
 * by the index the row passes: 1 likes the comment, 2 opens a reply dialog and 3 opens either the
 * own-comment menu or the report screen. The reply dialog's callback picks the post endpoint by
 * the activity's type. It reads the parent id from the one bean that type implies, so that field
 * must be filled before a reply is sent.
 */
package com.belvibex.communitylibrary.ui.home

import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.communitylibrary.ui.dialog.CommentDialog
import com.belvibex.communitylibrary.ui.home.model.Comment
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.pop.CommuintyMenuPop
import com.belvibex.runtimelibrary.ui.login.LoginUtil
import com.belvibex.runtimelibrary.util.MyLog
import com.google.gson.Gson
import com.lxj.xpopup.XPopup

class InitViewItemClickListener(val detailActivity: HomeDetailActivity) :
    OnItemViewClickListener<Comment> {
    override fun onItemViewClick(index: Int, position: Int, data: Comment) {
        // Any other index is ignored; the position is passed on so the activity can update that
        // row.
        when (index) {
            //点赞
            1 -> {
                detailActivity.commentFavorable(data.id, position)
            }
            //评论
            2 -> {
                MyLog.Logd("二级评论 position is $position data is ${Gson().toJson(data)}")
                // The keyboard is hidden first so it does not stay open under the reply dialog.
                detailActivity.hideSoftKeyboard()
                XPopup.Builder(detailActivity)
                    .asCustom(
                        CommentDialog(detailActivity, detailActivity.type, data,
                            object : OnItemViewClickListener<String> {
                                override fun onItemViewClick(index: Int, content: String) {
                                    // Type 1 posts to a consult, 2 to a question and 3 to a
                                    // community post; any other type sends nothing. Each case uses
                                    // !! on its bean, so a type whose bean is null throws here.
                                    when (detailActivity.type) {
                                        1 -> {
                                            // The clicked comment's id goes in as the parent of
                                            // the reply, and the position lets the activity update
                                            // that row.
                                            detailActivity.postOneConsultComment(
                                                content,
                                                detailActivity.consultData!!.id,
                                                data.id,
                                                position
                                            )
                                        }
                                        2 -> {
                                            detailActivity.postOneQuestionComment(
                                                content,
                                                detailActivity.questionData!!.id,
                                                data.id,
                                                position
                                            )
                                        }
                                        3 -> {
                                            detailActivity.postOneCommunityComment(
                                                content,
                                                detailActivity.communityListItemDataBean!!.id,
                                                data.id,
                                                position
                                            )
                                        }
                                    }
                                }
                            })
                    )
                    .show()
            }
            3-> {
                // uersId is parsed with toInt, so a non-numeric id throws; when it equals the
                // comment's author the delete menu opens, otherwise the report screen.
                if (Zsb.uersId.toInt()==data.userId){
                    XPopup.Builder(detailActivity)
                        .asCustom(CommuintyMenuPop(detailActivity,object :OnItemViewClickListener<Int>{
                            override fun onItemViewClick(position: Int) {
                                // Login is checked again when the menu item is picked, so a
                                // logged-out user gets the login tip instead of a delete.
                                if (Zsb.isLogin()){
                                    detailActivity.deleteCommuint(position,data)
                                }else{
                                    LoginUtil.showLoginTip()
                                }
                            }
                        }))
                        .show()
                }else{
                    // The report screen gets the comment id, commentarticleType 2 and the
                    // activity's type as commentType.
                    ARouter.getInstance().build("/communitylibrary/tipoffactivity")
                        .withString("commentId",data.id)
                        .withInt("commentarticleType", 2)
                        .withInt("commentType", detailActivity.type)
                        .navigation()
                }
            }
        }
    }
}
