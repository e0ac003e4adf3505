/*
 * Runs a customer-service chat screen with a message list, a text field with a send button, and a
 * refresh button. initData sets up the views, requests messages from MineCustomServiceViewModel
 * and observes messageResult. setMessage uses each result to replace the list and scroll to the
 * newest message. Sending posts the message through the view model and also adds it to the adapter
 * at once, without waiting for a reply. A keyboard listener on the activity pads the content above
 * the keyboard and is removed in onDestroy.
 */
package com.jallanex.pedometer.ui.fragment.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallanex.common.kt.MyTextChangeListener
import com.jallanex.common.kt.debugLogInfo
import com.jallanex.common.kt.gone
import com.jallanex.common.kt.keyBoardListener
import com.jallanex.common.kt.removeKeyBoardListener
import com.jallanex.common.kt.visible
import com.jallanex.libcore.base.BaseFragment
import com.jallanex.pedometer.R
import com.jallanex.pedometer.app.MyApp
import com.jallanex.pedometer.app.model.entity.ChatEntity
import com.jallanex.pedometer.ui.adapter.MessageAdapter
import com.jallanex.pedometer.viewModel.mine.MineCustomServiceViewModel
import com.google.android.material.floatingactionbutton.FloatingActionButton

class MineCustomerServiceFragment : BaseFragment() {

    /**
     * Holds the global layout listener handed back by the keyboard callback so onDestroy can
     * remove it from the activity. It stays null until that callback first runs.
     */
    private var keyBoardListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    val viewModel by lazy {
        ViewModelProviders.of(this)[MineCustomServiceViewModel::class.java]
    }

    private val linearLayoutManager by lazy {
        LinearLayoutManager(mContext)
    }

    private val messageAdapter by lazy {
        MessageAdapter(mContext)
    }

    override fun hasToolbar(): Boolean {
        return true
    }


    override fun initView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {


        return inflater.inflate(R.layout.fragment_mine_customer, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {

        mToolbarHelper?.setTitleText("我的客服")

        // With stackFromEnd the list fills from the bottom, so a short conversation sits right
        // above the input bar.
        linearLayoutManager.stackFromEnd = true

        requireView().findViewById<RecyclerView>(R.id.messageRecycler).apply {
            adapter = messageAdapter
            layoutManager = linearLayoutManager

        }


        // It is fine to request before observing, because LiveData gives its latest value to an
        // observer once the observer becomes active.
        viewModel.getMessage()

        requireView().findViewById<EditText>(R.id.etMessage).run {

            addTextChangedListener(
                MyTextChangeListener(
                    { editable ->
                        // The send button is only shown while there is text to send
                        requireView().findViewById<TextView>(R.id.btnSend).run {
                            if (editable?.toString()?.isNotEmpty() == true) visible() else gone()
                        }
                    },
                    {},
                    {})

            )
        }

        requireView().findViewById<TextView>(R.id.btnSend)
            .setOnClickListener {

                // The outgoing message gets the current time and the signed-in user's id as
                // sender.
                val saveEntity = ChatEntity()

                saveEntity.content =
                    requireView().findViewById<EditText>(R.id.etMessage).text.toString().trim()

                saveEntity.dataTime = System.currentTimeMillis()
                saveEntity.fromUid = MyApp.userInfoEntity.id
                saveEntity.toUid = "0"
                //提交给api
                viewModel.postMessage(saveEntity)

                // The message is shown locally as soon as postMessage is called. The next
                // messageResult replaces the whole list with whatever the view model delivers.
                messageAdapter.addMessage(saveEntity)

                //clear
                requireView().findViewById<EditText>(R.id.etMessage).setText("")
                // Int.MIN_VALUE equals LinearLayoutManager.INVALID_OFFSET, so this acts like
                // scrollToPosition and brings the last item, the message just added, into view.
                linearLayoutManager.scrollToPositionWithOffset(
                    messageAdapter.itemCount - 1,
                    Int.MIN_VALUE
                )

            }

        requireView().findViewById<FloatingActionButton>(R.id.fabUpdate).run {
            // The button stays disabled while a refresh is running and is re-enabled only in
            // setMessage, so repeated taps can't start more requests before messageResult
            // delivers.
            setOnClickListener {
                //刷新
                viewModel.getMessage()
                requireView().findViewById<FloatingActionButton>(R.id.fabUpdate).isEnabled = false
            }
        }

        viewModel.messageResult.observe(this, Observer
        {
            setMessage(it)
        })

        viewModel.postResult.observe(this, Observer {

        })

        requireView().findViewById<LinearLayout>(R.id.chatBottomBar).setOnClickListener {

        }

        // The callback reports whether the keyboard is hidden, its height, and the global layout
        // listener. The listener is saved on every call so it can be removed later.
        requireActivity().keyBoardListener { isHide, height, global ->
            keyBoardListener = global

            "聊天室:$keyBoardListener-${
                requireView().findViewById<LinearLayout>(R.id.contentLayout)?.paddingBottom
            }".debugLogInfo()

            // While the keyboard is up, bottom padding equal to its height lifts the content above
            // it. When the keyboard hides, the padding goes back to zero so no gap is left.
            if (!isHide) {
                requireView().findViewById<LinearLayout>(R.id.contentLayout)
                    ?.setPadding(
                        0,
                        0,
                        0,
                        height
                    )
            } else {
                requireView().findViewById<LinearLayout>(R.id.contentLayout)
                    ?.setPadding(0, 0, 0, 0)
            }
        }

    }


    fun setMessage(list: List<ChatEntity>) {

        // Re-enables the refresh button that was disabled in the fabUpdate handler, then replaces
        // the whole list and scrolls to the last message.
        requireView().findViewById<FloatingActionButton>(R.id.fabUpdate).isEnabled = true
        messageAdapter.replaceMessage(list)
        linearLayoutManager.scrollToPositionWithOffset(messageAdapter.itemCount - 1, Int.MIN_VALUE)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is registered on the activity, so without this it would outlive the
        // fragment. It would keep calling requireView, which throws once the view is gone.
        requireActivity().removeKeyBoardListener(keyBoardListener)
    }


    companion object {
        fun newInstance(): MineCustomerServiceFragment {
            return MineCustomerServiceFragment()
        }
    }
}
