/*
 * Shows the home page of the app: a warning list, a news list, banners, and two toggles for the
 * work shift and for the run state. Data comes from HttpUtils requests, and each request reports
 * to a listener object that is built with this fragment as its argument. Warnings are fetched on
 * several paths: becoming visible, pull-to-refresh, a local broadcast, and a coroutine that
 * repeats every minute. The working and running flags are stored booleans read through Utils, and
 * the button styles are redrawn from them. onActivityCreated needs the view from onCreateView, and
 * onDestroyView unregisters the receiver that onActivityCreated registered.
 */
package com.fenvelia.frame.detectstation

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenvelia.frame.detectstation.adapter.NewsAdapter
import com.fenvelia.frame.detectstation.adapter.WarningAdapter
import com.fenvelia.frame.detectstation.entity.NewsInfo
import com.fenvelia.frame.detectstation.entity.WarningInfo
import com.fenvelia.frame.detectstation.http.HttpUtils
import com.fenvelia.frame.detectstation.login.LoginActivity
import com.fenvelia.frame.detectstation.utils.Utils
import com.fenvelia.frame.detectstation.view.WorkConfirmDialog
import com.fenvelia.http.impl.RequestCallback
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * MainScope delegation ties every launch here to the main dispatcher by default, and to a scope
 * that only onDestroy cancels, not view destruction.
 */
class Fragment1 : BaseFragment(), CoroutineScope by MainScope() {
    var newsAdapter: NewsAdapter? = null
    var warningAdapter: WarningAdapter? = null
    /**
     * The same list instance is given to WarningAdapter in onActivityCreated, so replacing the
     * field would detach it from the adapter.
     */
    var warningDates: MutableList<WarningInfo> = ArrayList()

    var newsDates: MutableList<NewsInfo> = ArrayList()
    private var receiver: BroadcastReceiver? = null
    private val permissions = arrayOf(
        "android.permission.ACCESS_FINE_LOCATION",
        "android.permission.ACCESS_COARSE_LOCATION"
    )
    /**
     * Ends the refresh animation at once and then fires four requests, so the header never waits
     * for data; results arrive later through the listeners.
     */
    private val onRefreshListener = object: OnRefreshListener{
        override fun onRefresh(refreshLayout: RefreshLayout) {
            refreshLayout.finishRefresh()
            HttpUtils.getWarningInfos(App.getApp().token, warningsListener)
            HttpUtils.getMainNews(newsListener)
            HttpUtils.getBanners(fillBannerListener)
            HttpUtils.getCurrentWorkAndRunStatus(App.getApp().token, currentStatusListener)
        }
    }


    // 检查权限
    protected fun checkPermissions(permissions: Array<String>): Boolean {
        context?.let {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(it, permission) ==  PackageManager.PERMISSION_DENIED)
                    return false
            }
            return true
        }?:let{
            return false
        }
    }

    /**
     * A false return means a request with code 100 was just made and the outcome is not yet known;
     * the host context must be an Activity, since the cast throws otherwise.
     */
    internal fun initPermissions(): Boolean {
        if (!checkPermissions(permissions)) {
            context?.let { it as Activity; ActivityCompat.requestPermissions(it,
                permissions,
                100
            ) }
            return false
        }else {
            return true
        }
    }

    /**
     * With no context nothing is inflated, and every requireView call later in this class would
     * then throw.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        if (context != null) return inflater.inflate(R.layout.frame_1_layout, container, false)
        return null
    }

    /**
     * Built with this fragment so the status result can act on it, and used both on first setup
     * and on pull-to-refresh.
     */
    private var currentStatusListener= CurrentStatusListener(this)

    /**
     * The stored WORKING flag (key and default both Param.WORKING) picks the style: true gives the
     * red stop-work look and false the blue start-work look; the view must already exist because
     * requireView throws otherwise.
     */
    internal fun checkWorkStatus(){
        context?.let {
            if (Utils.getBooleanValueFromXml(it, Param.WORKING, Param.WORKING)) {
                requireView().findViewById<ConstraintLayout>(R.id.layout_working)?.let {
                    it.setBackgroundResource(R.drawable.background_circle_red)
                }

                requireView().findViewById<ImageView>(R.id.iv_work_btn)?.let {
                    it.setImageResource(R.mipmap.stop_work)
                }
                requireView().findViewById<TextView>(R.id.tv_work_btn)?.let {
                    it.setText(R.string.stop_work)
                }
                requireView().findViewById<TextView>(R.id.tv_work_btn)?.let {
                    it.setTextColor(context!!.resources.getColor(R.color.red_FF6052))
                }
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.layout_working)?.let {
                    it.setBackgroundResource(R.drawable.background_circle_blue_trans)
                }
                requireView().findViewById<ImageView>(R.id.iv_work_btn)?.let {
                    it.setImageResource(R.mipmap.start_work)
                }
                requireView().findViewById<TextView>(R.id.tv_work_btn)?.let {
                    it.setText(R.string.start_work)
                }
                requireView().findViewById<TextView>(R.id.tv_work_btn)?.let {
                    it.setTextColor(context!!.resources.getColor(R.color.blue_2773FF))
                }
            }
        }
    }

    /**
     * Each time the page becomes visible, refetches warnings and redraws the work button, so a
     * shift started or ended elsewhere shows up here.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            HttpUtils.getWarningInfos(App.getApp().token, warningsListener)
            checkWorkStatus()
        }
    }

    /**
     * Setup runs in order: both lists, the first data requests, the warning poll, the run and work
     * controls with their handlers, the broadcast receiver, and the refresh layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        context?.let {
            // The warning list is only wired when a context exists, because WarningAdapter takes
            // the context; the news list below is wired either way.
            val layoutManager = LinearLayoutManager(context)
            warningAdapter = WarningAdapter(it, warningDates)
            requireView().findViewById<RecyclerView>(R.id.lv_warning)?.let {
                it.layoutManager = layoutManager
            }
            requireView().findViewById<RecyclerView>(R.id.lv_warning)?.let {
                it.adapter = warningAdapter
            }
        }
        val layoutManager2 = LinearLayoutManager(context)
        newsAdapter = NewsAdapter(newsDates)
        requireView().findViewById<RecyclerView>(R.id.lv_news)?.let {
            it.layoutManager = layoutManager2
        }
        requireView().findViewById<RecyclerView>(R.id.lv_news)?.let {
            it.adapter = newsAdapter
        }

        // News and banners are loaded once here, and again only on pull-to-refresh.
        HttpUtils.getMainNews(newsListener)

        HttpUtils.getBanners(fillBannerListener)
        // Repeats every 1000*60 = 60000 ms on the IO dispatcher; delay is where cancellation is
        // seen, so the loop stops only when onDestroy cancels the scope.
        launch(Dispatchers.IO) {
            while (true) {
                HttpUtils.getWarningInfos(App.getApp().token, warningsListener)
                delay(1000*60)
            }
        }

        // Draws the run controls and starts or stops WorkService from the stored flag before the
        // run button gets its click handler.
        resetRunStatus()
        requireView().findViewById<TextView>(R.id.tv_run)?.let {it ->
            it.setOnClickListener(Fragment1ClickListener(this) )
        }
        // Registers the local receiver; onDestroyView removes it through the saved receiver field.
        registBrodcast()
        newsAdapter?.let {
            it.onItemClicked = onItemClickListener
        }
        requireView().findViewById<TextView>(R.id.tv_more_news)?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                WebActivity.startWebWithUrl(context, Param.MOER_NEWS)
            }

        });
        // Draws the work button from the stored flag before its click handler is attached, and
        // before the server status request returns.
        checkWorkStatus()
        requireView().findViewById<ConstraintLayout>(R.id.layout_working)?.setOnClickListener(workListener)
        HttpUtils.getCurrentWorkAndRunStatus(App.getApp().token, currentStatusListener)
        // Pull-down refresh is on and load-more is off, so only onRefreshListener handles
        // gestures.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.let {
            it.setEnableRefresh(true);
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.let {
            it.setEnableLoadMore(false);//是否启用上拉加载功能
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.let {
            it.setRefreshHeader( ClassicsHeader(context))
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener(onRefreshListener)
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * Reads the EXTRA_REFRESH code with a default of 0: 2 redraws the run state, 3 refetches
     * warnings, and 5 opens the end-work dialog (mode 1); any other code, or a null intent, does
     * nothing.
     */
    private fun registBrodcast(){
        var localBroadcastManager = LocalBroadcastManager.getInstance(context!!)
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        // This receiver lives as long as the view: onDestroyView unregisters it, since its handler
        // reaches the view through resetRunStatus.
        localBroadcastManager.registerReceiver(object: BroadcastReceiver(){
            override fun onReceive(receiverContext: Context?, intent: Intent?) {
                var refreshType: Int? = null
                if (intent!= null) {
                    refreshType = intent.getIntExtra(Param.EXTRA_REFRESH, 0)
                }
                // Trace for a code of 3: it is not 2, so the first branch is entered; it is 3, so
                // the inner else runs and refetches warnings.
                if (refreshType == null || refreshType != 2) {
                    if (refreshType == null || refreshType != 3){
                        if (refreshType != null && refreshType == 5 ){
                            // 弹出结束工作确认框
                            context?.let {
                                var dialog = WorkConfirmDialog(it, 1)
                                dialog.show()
                                dialog.setOnDismisListener(workDlgClicklistener)
                            }
                        }
                    }else{
                        Log.e("XXX","resp 11 token")
                        HttpUtils.getWarningInfos(App.getApp().token, warningsListener)
                    }
                }else{
                    resetRunStatus()
                }

            }

        }.also { receiver = it }, intentFilter)

    }

    /**
     * Unregisters from the same LocalBroadcastManager, which matters because the handler calls
     * resetRunStatus and that needs the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        receiver?.let { LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it) }
    }

    /**
     * Sends a user who is not logged in to LoginActivity; otherwise it opens the dialog in mode 1
     * (end work) if the WORKING flag is set, and mode 0 (start work) if not.
     */
    private var workListener = object: View.OnClickListener {
        override fun onClick(view: View?) {
            // 未登录
            if (!App.getApp().isLogined()) {
                var intent = Intent(context, LoginActivity::class.java)
                startActivity(intent)
                return
            }
            var dialog: WorkConfirmDialog? = null
            context?.let {
                if (Utils.getBooleanValueFromXml(it, Param.WORKING, Param.WORKING)) {
                    dialog = WorkConfirmDialog(it, 1)
                } else {
                    dialog = WorkConfirmDialog(it, 0)
                }
            }
            // The dialog stays null when there is no context, so nothing is shown.
            dialog?.show()
            dialog?.setOnDismisListener(workDlgClicklistener)
        }

    }

    /**
     * Both the button path and broadcast code 5 share this handler, so confirming from either
     * leads to the same check-in or check-out call.
     */
    private var workDlgClicklistener = object: WorkConfirmDialog.OnDismisListener {
        override fun onDismised() {
        }

        override fun onOkClicked(flag: Int) {
            // Handles only 0 and 1, the two modes this fragment passes when creating the dialog;
            // any other flag does nothing.
            when(flag){
                0 -> {
                    HttpUtils.checkInWork(checkInListener)
                }
                1 -> {
                    HttpUtils.checkOutWork(checkOutListener)
                }
            }
        }
    }

    /**
     * Each is built with this fragment, so the check-in and check-out results can update it.
     */
    private var checkInListener = CheckInListener(this)
    private var checkOutListener = CheckOutListener(this)

     /**
      * These are public or internal, unlike the other listeners, so code outside this class can
      * reach them through the fragment.
      */
     var stopWorkAndRunListener = Fragment1StopWorkAndRunListener(this)

     internal var endLocationListener = EndLocationListener(this)
     var startLocationListener = Fragment1StartLocationListener(this)

    /**
     * With RUNNING set, it starts WorkService, shows the red stop-run styling and returns early;
     * otherwise it stops the service and falls through to the blue start-run styling, as it also
     * does when there is no context.
     */
    internal fun resetRunStatus(){
        context?.let {
            if (Utils.getBooleanValueFromXml(it, Param.RUNNING, Param.RUNNING)) {
                // Calling startService while the flag stays true is repeated on each redraw, for
                // example on every broadcast code 2.
                var intent = Intent(it, WorkService::class.java)
                it.startService(intent)
                requireView().findViewById<ImageView>(R.id.run_tag)?.let {
                    it.setImageResource(R.mipmap.not_run)
                }
                requireView().findViewById<TextView>(R.id.tv_run_tag)?.let {
                    it.setText(R.string.running)
                }
                requireView().findViewById<TextView>(R.id.tv_run_tag_content)?.let {
                    it.setText(R.string.click_stop_run)
                }
                requireView().findViewById<TextView>(R.id.tv_run)?.let {
                    it.setText(R.string.str_stop_run)
                }

                requireView().findViewById<TextView>(R.id.tv_run)?.let {
                    it.setBackgroundResource(R.drawable.background_btn_cell_red)
                }
                return
            }else{
                var intent = Intent(context, WorkService::class.java)
                it.stopService(intent)
            }
        }
        requireView().findViewById<ImageView>(R.id.run_tag)?.let {
            it.setImageResource(R.mipmap.is_run)
        }
        requireView().findViewById<TextView>(R.id.tv_run)?.let {
            it.setBackgroundResource(R.drawable.background_btn_cell_blue)
        }
        requireView().findViewById<TextView>(R.id.tv_run)?.let {
            it.setText(R.string.str_start_run)
        }
        requireView().findViewById<TextView>(R.id.tv_run_tag)?.let {
            it.setText(R.string.start_run)
        }

        requireView().findViewById<TextView>(R.id.tv_run_tag_content)?.let {
            it.setText(R.string.click_start_run)
        }
    }

    var startWorkAndLocationListener= Fragment1StartWorkAndLocationListener(this)

    /**
     * The detail URL is built from the tapped item's id alone; the position is not used.
     */
    private var onItemClickListener = object: NewsAdapter.OnItemClicked{
        override fun onItemClicked(pos: Int, newsInfo: NewsInfo) {
            WebActivity.startWebWithUrl(context, Param.getNewsDetails(newsInfo.id))
        }
    }

    private var newsListener = Fragment1NewsListener(this)
    private var warningsListener = Fragment1WarningsListener(this)
    private val fillBannerListener:RequestCallback =  Fragment1FillBannerListener(this)


    /**
     * The index becomes the page key: ["a","b"] gives pages ("0","a") and ("1","b"), and an empty
     * list gives no entries.
     */
    fun getBannerEntrys(allBannerUrls:List<String>): List<MyBannerEntry> {
        var entrys: MutableList<MyBannerEntry> = ArrayList()
        val size = allBannerUrls.size
        for(i in 0 until size) {
            entrys.add(
                MyBannerEntry(
                    MyBannerPage(
                        i.toString(),
                        allBannerUrls.get(i)
                    )
                )
            )
        }
        return entrys;
    }
    /**
     * Cancelling the MainScope stops the one-minute warning poll; without this it would keep
     * running after the fragment is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }

}
