/*
 * Base for fragments that build their view once in onCreate and reuse it for every onCreateView.
 * onCreate runs the subclass hooks createView, refreshData, initViews, setListeners and initData
 * in that order, then registers a broadcast receiver on the hosting activity that forwards each
 * matching intent to handleBroadcast. onDestroy unregisters that receiver. onResume and onPause
 * report page start and end to an analytics agent under the subclass's simple name.
 */
package com.zalvorio.enwepoker.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Template for fragments: subclasses build rootView in createView() and fill the hook methods,
 * which onCreate(Bundle) calls in a fixed order.
 */
public abstract class BaseFragment extends Fragment {
	
	/**
	 * Must be assigned by the subclass in createView(); onCreate ignores createView's return value
	 * and onCreateView returns this field.
	 */
	protected View rootView;
	
	public Context context;
	public IntentFilter filter;
	protected BroadcastReceiver receiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

	    // The hosting activity, captured before any hook runs so createView can inflate with it.
	    this.context = getActivity();
	    
		createView();
		// refreshData runs before initViews, so view fields a subclass sets in initViews are still
		// null during this call; any work it starts may touch views only later, such as in an
		// asynchronous callback.
		refreshData();

		initViews();
		setListeners();
		initData();
		
		// Paired with unregisterReceiver in onDestroy(), which needs receiver to be non-null by then.
		registerReceiver2();
		
		
		super.onCreate(savedInstanceState);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
	    
		// The same rootView is returned each time the view is recreated, and a view that still has
		// a parent cannot be added to a new container (ViewGroup.addView throws
		// IllegalStateException), so it is detached first.
		if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		
		return rootView;
	}
	
	

	/**
	 * 创建视图
	 * @return
	 */
	protected abstract View createView();


	/**
	 * 初始化视图
	 */
	protected abstract void initViews();


	protected abstract void setListeners();

	/**
	 * 初始化数据
	 */
	protected abstract void initData();
	
    /**
     * 刷新数据
     */
    public abstract void refreshData();
    
    
  //初始化广播
    protected void initFilter(){
        // A fresh filter is built on each call; the priority of 100 only orders receivers for
        // ordered broadcasts.
        filter = new IntentFilter();
        filter.addAction("com.qf.cpfans.receive.message");
        filter.addAction("com.qf.cpfans.send.message");
        filter.addAction("com.qf.cpfans.receive.update_group_add_message");
        filter.addAction("com.qf.cpfans.receive.update_group_info");
        filter.addAction("com.qf.cpfans.receive.update_group_msg");
        filter.addAction("com.qf.cpfans.receive.new_friend_msg");
        filter.addAction("com.qf.cpfans.exit_group");
        //退出讨论组
        filter.addAction("com.qf.cpfans.exit_discuss_group");
        filter.addAction("com.qf.cpfans.update_group_member");
        //添加讨论组
        filter.addAction("com.qf.cpfans.receive.add_discuss_group_msg");
        filter.addAction("com.qf.cpfans.receive.update_discuss_group_info");
        //删除好友
        filter.addAction("com.qf.cpfans.receive.delete_friend");
        //添加好友
        filter.addAction("com.qf.cpfans.receive.add_friend");
        filter.addAction("com.qf.cpfans.authority.msg");
        filter.addAction("com.qf.cpfans.already_authority.msg");
        filter.addAction("com.qf.cpfans.deal.authority");
        //同意加好友
        filter.addAction("com.qf.cpfans.receive.agree_apply_friend");
        //修改好友信息
        filter.addAction("com.qf.cpfans.modity_friend_markname");
        //移除历史记录
        filter.addAction("com.qf.cpfans.remove_history");
        //移除一条聊天历史
        filter.addAction("com.qf.cpfans.remove_single_history");
        filter.setPriority(100);
    }
    
    //注册广播
    protected void registerReceiver2(){
    
        initFilter();
        // The receiver only delegates to handleBroadcast, which does nothing in this class;
        // subclasses override it to react to the actions above.
        receiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {
               
                handleBroadcast(context,intent);
            }
            
        };
        // Registered on the activity rather than the fragment, so it stays active until onDestroy
        // unregisters it.
        getActivity().registerReceiver(receiver, filter);
    }
    
    protected void handleBroadcast(Context context,Intent intent){
        
    }

	@Override
	public void onDestroy() {
	    getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	

	@Override
	public void onResume() {
	   
        super.onResume();
        // Reports the concrete subclass's simple name, so each subclass is logged under its own
        // name; onPause() sends the same name.
        com.umeng.analytics.MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }
	
	@Override
	public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }
}
