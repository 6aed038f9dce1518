/*
 * Shows the user's conversation list in a pull-to-refresh swipe list and keeps it in step with the
 * local message store, remote lookups and app broadcasts. The in-memory list `conversations` backs
 * the adapter and is always reordered so the "con_sys" row sits first and the "con_authority" row
 * second, with other conversations placed right after them. `initData` loads stored conversations,
 * then starts remote checks for system messages and authority entries. Later changes arrive
 * through `handleBroadcast`, which routes to the insert, update, move and remove helpers. When a
 * local group or user is missing, chains of async tasks fetch it and then patch the row.
 */
package com.zalvorio.enwepoker.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.MessageListAdapter;
import com.zalvorio.enwepoker.activity.AuthorityActivity;
import com.zalvorio.enwepoker.activity.BarCodeScanActivity;
import com.zalvorio.enwepoker.activity.ChatActivity;
import com.zalvorio.enwepoker.activity.DiscussGroupCreateActivity;
import com.zalvorio.enwepoker.activity.InsureMsgActivity;
import com.zalvorio.enwepoker.activity.MainActivity;
import com.zalvorio.enwepoker.activity.MultSearchActivity;
import com.zalvorio.enwepoker.activity.MyBarCodeActivity;
import com.zalvorio.enwepoker.activity.SystemMsgActivity;
import com.zalvorio.enwepoker.api.DeskApi;
import com.zalvorio.enwepoker.api.FriendApi;
import com.zalvorio.enwepoker.api.FriendDao;
import com.zalvorio.enwepoker.api.GroupApi;
import com.zalvorio.enwepoker.api.GroupDao;
import com.zalvorio.enwepoker.api.MessageDao;
import com.zalvorio.enwepoker.api.UserApi;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.customview.ConversationPopup;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.customview.swipemenu.SwipeMenu;
import com.zalvorio.enwepoker.customview.swipemenu.SwipeMenuCreator;
import com.zalvorio.enwepoker.customview.swipemenu.SwipeMenuItem;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshBase;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshSwipeListView;
import com.zalvorio.enwepoker.customview.pulltorefresh.SwipeMenuListView;
import com.zalvorio.enwepoker.model.Article;
import com.zalvorio.enwepoker.model.Category;
import com.zalvorio.enwepoker.model.Conversation;
import com.zalvorio.enwepoker.model.Friend;
import com.zalvorio.enwepoker.model.Group;
import com.zalvorio.enwepoker.model.GroupMember;
import com.zalvorio.enwepoker.model.NewsDetail;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.model.UserProfile;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Fragment for the conversation tab. Each row is a `Category` whose code is "con_" plus a peer or
 * group id, or one of the fixed codes "con_sys" and "con_authority". `getCount()` selects the row
 * kind: 1 for a single user, 2 for a group, 3 for a discussion group, 4 for the system row, with 5
 * and 6 routed to their own screens on click.
 */
public class ConversationListFragment
        extends BaseFragment
        implements AdapterView.OnItemClickListener
{
    private   GroupApi                   groupApi;
    private   GroupDao                   groupDao;
    /**
     * Created on the first tap of the title's right icon and reused for every later tap.
     */
    private   ConversationPopup          popupMenu;
    private   View                       emptyView;
    private   TApplication               app;
    private   FriendDao                  friendDao;
    /**
     * Despite the field name this is a `FriendApi`; it is used only for `getFriendInfo` when a
     * single-chat peer is not in the local friend table.
     */
    private   FriendApi                  userApi;
    /**
     * Same object as `MessageDao.getInstance()`; the class uses both forms for the same store.
     */
    private   MessageDao                 conversationDao;
    private   PullToRefreshSwipeListView listView;
    private   TitleView                  titleView;
    private   int                        screenWidth;
    /**
     * Backing list handed to the adapter; it is refilled in place with clear/addAll and edited by
     * index, so every change must be followed by `adapter.notifyDataSetChanged()`.
     */
    private   ArrayList<Category>        conversations;
    private   MessageListAdapter         adapter;

    @Override
    protected View createView()
    {
        // Inflates with no parent and keeps the result in `rootView`, which `initViews` then
        // searches for its children.
        return rootView = LayoutInflater.from( getActivity() ).inflate( R.layout.fragment_msg, null );
    }

    @Override
    protected void initViews()
    {
        // The pull-to-refresh wrapper; the real `SwipeMenuListView` inside it is reached later
        // through `getRefreshableView()` in `initData`.
        listView = (PullToRefreshSwipeListView) rootView.findViewById( R.id.msg_lv );
        titleView = (TitleView) rootView.findViewById( R.id.title_view );
        titleView.setTitle( R.string.msg_title_center_text );
        titleView.setRightImage( R.mipmap.conver_right_more );
        // Shared "no data" layout reused here with the conversation-specific text, image and
        // background; `refreshEmptyView` swaps it with the list.
        emptyView = rootView.findViewById( R.id.layout_none_data );
        emptyView.setBackgroundResource( R.mipmap.common_bg );
        ((TextView) emptyView.findViewById( R.id.txt_none_tip )).setText( R.string.none_conversaction_msg );
        ((ImageView) emptyView.findViewById( R.id.iv_none_icon )).setImageResource( R.mipmap.empty_no_message );

        // Kept from the application context; the rest of this class reads user info through the
        // static `TApplication.getUserInfo()` instead.
        app = (TApplication) context.getApplicationContext();
    }

    @Override
    protected void setListeners()
    {
        // Pulling down reloads the list from the message store only, repeating the same sort and
        // pinning steps as `initData`; it does not re-run the remote system and authority checks.
        listView.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView)
            {
                // Posting to the view defers the reload to the view's message queue, so the list
                // and adapter are changed on the UI thread and after the refresh gesture returns.
                refreshView.post( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ArrayList<Category> datas = MessageDao.getInstance().loadConversations();
                        // Sorts by title in descending order with `String.compareTo`, which
                        // compares character by character; for titles with the same number of
                        // digits this is newest-first, e.g. "1600" sorts after "1700".
                        Collections.sort( datas, new Comparator()
                        {
                            @Override
                            public int compare(Object o, Object o2)
                            {
                                return compareTitles( (Category) o, (Category) o2 );
                            }

                            public int compareTitles(Category lhs, Category rhs)
                            {
                                return rhs.getTitle().compareTo( lhs.getTitle() );
                            }
                        } );

                        // Finds the first "con_sys" row; `index` stays -1 when there is none and
                        // also tells the later authority step whether slot 0 is taken.
                        int index = -1;
                        Category temp = null;

                        for (int i = 0; i < datas.size(); i++)
                        {
                            if (datas.get( i ).getCode().equals( "con_sys" ))
                            {
                                temp = datas.get( i );
                                index = i;
                                break;
                            }
                        }
                        int auth_index = -1;
                        Category temp_auth = null;

                        LogUtils.log( "qf", "sys_index:" + index + ",auth_index:" + auth_index );

                        // the system conversation is pinned first, the authority conversation right after it
                        if (index != -1)
                        {
                            // Moves the system row to the front, e.g. [A, sys, auth, B] becomes
                            // [sys, A, auth, B].
                            datas.remove( index );
                            datas.add( 0, temp );
                        }

                        // The search for the authority row runs after the system row has moved, so
                        // `auth_index` refers to the reordered list.
                        for (int i = 0; i < datas.size(); i++)
                        {
                            if (datas.get( i ).getCode().equals( "con_authority" ))
                            {
                                temp_auth = datas.get( i );
                                auth_index = i;
                                break;
                            }
                        }
                        // Continuing the example, auth at index 2 is removed and put at index 1,
                        // giving [sys, auth, A, B]; without a system row it would go to index 0.
                        if (auth_index != -1)
                        {
                            datas.remove( auth_index );

                            if (index != -1) datas.add( 1, temp_auth );
                            else datas.add( 0, temp_auth );
                        }

                        // Refills the list the adapter already holds instead of replacing it, then
                        // tells the adapter and ends the refresh spinner before updating the empty
                        // view.
                        conversations.clear();
                        conversations.addAll( datas );
                        adapter.notifyDataSetChanged();
                        refreshView.onRefreshComplete();
                        refreshEmptyView();
                    }
                } );
            }
        } );

        listView.setOnItemClickListener( this );
        titleView.setRightIvClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Built lazily so the popup and its click handler exist once; each tap only calls
                // `toggle` anchored to the title bar.
                if (popupMenu == null)
                {
                    popupMenu = new ConversationPopup( context, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Dispatches on the popup row's view id; ids not listed here do
                            // nothing.
                            switch (v.getId())
                            {
                                case R.id.txt_add_friend:

                                    ActivityNavigator.startActivity( context, MultSearchActivity.class );
                                    break;
                                case R.id.txt_create_discuss:
                                    ActivityNavigator.startActivity( context, DiscussGroupCreateActivity.class );
                                    break;
                                case R.id.txt_code_scan:
                                    ActivityNavigator.startActivity( context, BarCodeScanActivity.class );
                                    break;
                                case R.id.txt_my_code:
                                    // The own-code screen receives the current user's head image,
                                    // nickname and uid (as a string) with type 1.
                                    Bundle bundle = new Bundle();
                                    bundle.putString( "head", TApplication.getUserInfo().getHead() );
                                    bundle.putString( "nickname", TApplication.getUserInfo().getNickname() );
                                    bundle.putString( "uid", "" + TApplication.getUserInfo().getUid() );
                                    bundle.putInt( "type", 1 );
                                    ActivityNavigator.startActivity( context, MyBarCodeActivity.class, bundle );
                                    break;
                            }
                        }
                    } );
                }

                popupMenu.toggle( titleView );
            }
        } );
    }


    @Override
    protected void initData()
    {
        // Helpers are created before the adapter and swipe menu below, because the menu and click
        // callbacks use `conversationDao`, `groupDao` and `friendDao`.
        groupApi = new GroupApi();
        groupDao = new GroupDao();
        friendDao = new FriendDao();
        userApi = new FriendApi();
        conversationDao = MessageDao.getInstance();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;

        conversations = new ArrayList<>();
        // The adapter gets the same list object that all later code edits, so edits show up once
        // the adapter is notified.
        adapter = new MessageListAdapter( getActivity(), conversations );

        // Adapter, swipe menu and menu click listener are set on the inner list view, not on the
        // pull-to-refresh wrapper.
        SwipeMenuListView internalListView = (SwipeMenuListView) listView.getRefreshableView();
        internalListView.setAdapter( adapter );
        internalListView.setMenuCreator( new SwipeMenuCreator()
        {
            @Override
            public void create(SwipeMenu menu)
            {
                // Rows whose view type is 6 get an empty menu, so they cannot be swiped to delete.
                if (menu.getViewType() == 6) return;

                // Builds the single delete item, so a menu click with index 0 always means delete.
                SwipeMenuItem item_delete = new SwipeMenuItem( context );
                item_delete.setBackground( new ColorDrawable( Color.rgb( 0xF9, 0x3F, 0x25 ) ) );
                // Sizes are converted from dp so the button keeps its physical size across screen
                // densities.
                item_delete.setWidth( dpToPx( 90 ) );
                item_delete.setHeight( dpToPx( 65 ) );
                item_delete.setIcon( R.mipmap.ic_delete );
                menu.addMenuItem( item_delete );
            }
        } );

        internalListView.setOnMenuItemClickListener( new SwipeMenuListView.OnMenuItemClickListener()
        {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index)
            {
                // Index 0 is the delete item added by the menu creator above.
                if (index == 0)
                {
                    // Before the system row is removed, its messages are marked read so they are
                    // no longer counted as unread.
                    if (conversations.get( position ).getCode().equals( "con_sys" ))
                    {
                        conversationDao.markAllSystemMsgRead( 1 );
                    }

                    // The order is: delete from the store, refresh the main screen's message
                    // count, then drop the row by the same position and notify the adapter.
                    MessageDao.getInstance().deleteConversation( conversations.get( position ).getCode() );
                    ((MainActivity) getActivity()).refreshMessageCount();
                    conversations.remove( position );
                    adapter.notifyDataSetChanged();
                    refreshEmptyView();
                }
            }
        } );


        // The first load at startup; the result is sorted newest-first by title and then pinned
        // the same way as in the refresh handler.
        ArrayList<Category> datas = MessageDao.getInstance().loadConversations();
        // Only the sort is guarded by the null check; the loops below still read `datas.size()`.
        if (datas != null)
            Collections.sort( datas, new Comparator()
            {
                @Override
                public int compare(Object o, Object o2)
                {
                    return compareTitles( (Category) o, (Category) o2 );
                }

                public int compareTitles(Category lhs, Category rhs)
                {
                    return rhs.getTitle().compareTo( lhs.getTitle() );
                }
            } );

        // Same pinning as the refresh path: the system row goes to slot 0, then the authority row
        // goes to slot 1 if a system row exists, otherwise to slot 0.
        int index = -1;
        Category temp = null;

        for (int i = 0; i < datas.size(); i++)
        {
            if (datas.get( i ).getCode().equals( "con_sys" ))
            {
                temp = datas.get( i );
                index = i;
                break;
            }
        }

        if (index != -1)
        {
            datas.remove( index );
            datas.add( 0, temp );
        }

        int auth_index = -1;
        Category temp_auth = null;

        for (int i = 0; i < datas.size(); i++)
        {
            if (datas.get( i ).getCode().equals( "con_authority" ))
            {
                temp_auth = datas.get( i );
                auth_index = i;
                break;
            }
        }
        if (auth_index != -1)
        {
            datas.remove( auth_index );

            if (index != -1) datas.add( 1, temp_auth );
            else datas.add( 0, temp_auth );
        }

        // Fills the adapter's list in place before the remote checks start, so stored rows appear
        // at once.
        conversations.clear();
        conversations.addAll( datas );
        adapter.notifyDataSetChanged();
        refreshEmptyView();

        // Both calls start async tasks; their callbacks later add, replace or remove the "con_sys"
        // and "con_authority" rows in the list that was just filled.
        loadSystemConversation();
        loadAuthorityConversation();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }


    private void refreshEmptyView()
    {
        // A null list is treated the same as an empty one, so the empty view also shows before
        // `initData` creates the list.
        if (conversations == null || conversations.size() == 0)
        {
            emptyView.setVisibility( View.VISIBLE );
            listView.setVisibility( View.GONE );
        }
        else
        {
            emptyView.setVisibility( View.GONE );
            listView.setVisibility( View.VISIBLE );
        }

    }

    @Override
    public void refreshData()
    {
    }

    private int dpToPx(int dp)
    {
        // Converts dp to pixels with the current display density and truncates by the int cast; at
        // density 2.0, 90 dp gives 180 px.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()
        );
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The click position is shifted down by one before indexing, so row position 1 maps to
        // `conversations[0]`.
        Category category = conversations.get( position - 1 );

        // Kind 6 opens the authority screen with `need_num` set to 1 and leaves the unread state
        // alone.
        if (category.getCount() == 6)
        {
            Bundle data = new Bundle();
            data.putInt("need_num",1);
            ActivityNavigator.startActivity( context, AuthorityActivity.class,data);
        }
        else
        {
            ((TextView) view.findViewById( R.id.txt_unread_num )).setVisibility( View.GONE );

            category.setLevel( 0 );
            conversationDao.setConversationUnreadNum( category.getCode(), 0 );
            ((MainActivity) getActivity()).refreshMessageCount();

            // Kind 4 is the system row, built by `loadSystemConversation`; opening it also marks
            // all system messages read.
            if (category.getCount() == 4)
            {
                conversationDao.markAllSystemMsgRead( 1 );
                ActivityNavigator.startActivity( context, SystemMsgActivity.class );
            }
            else if (category.getCount() == 5)
            {
                ActivityNavigator.startActivity( context, InsureMsgActivity.class );
            }
            else
            {
                // Every other kind opens the chat screen. `desc` holds the icon, `color` holds the
                // peer or group id, `name` is the title, and `count` is passed on as `chat_type`.
                Bundle bundle = new Bundle();
                bundle.putString( "header", category.getDesc() );
                bundle.putString( "chater_uid", category.getColor() );
                bundle.putString( "title", category.getName() );
                bundle.putInt( "chat_type", category.getCount() );
                ActivityNavigator.startActivity( context, ChatActivity.class, bundle );
            }
        }

    }

    /**
     * Asks the server for authority entries; on success a null or empty result removes the
     * "con_authority" row from both the list and the store. A non-empty result leaves the row
     * unchanged, and failure is ignored.
     */
    private void loadAuthorityConversation()
    {
        TaskExecutor.execute( new BaseRequestTask()
        {
            @Override
            public ResponseBean sendRequest()
            {
                return new DeskApi().getPokerAuths();
            }

            @Override
            public void onSuccess(ResponseBean responseData)
            {
                // A missing object and an empty list take the same path: drop the in-memory row,
                // delete the stored conversation, refresh the main screen's count.
                if (responseData.getObject() == null)
                {
                    for(int i=0;i<conversations.size();i++)
                    {
                        if(conversations.get(i).getCode().equals("con_authority"))
                        {
                            conversations.get(i).getLevel();

                            conversations.remove(i);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }

                    // The store entry is deleted even when no row was found in memory, so a stale
                    // stored row cannot come back on the next load.
                    MessageDao.getInstance().deleteConversation( "con_authority" );
                    ((MainActivity) getActivity()).refreshMessageCount();
                    return;
                }
                else
                {
                    // The response object is cast to a raw list only to test its size; its entries
                    // are not read here.
                    ArrayList authorityList = (ArrayList) responseData.getObject();

                    if (authorityList == null || authorityList.size() == 0)
                    {
                        for(int i=0;i<conversations.size();i++)
                        {
                            if(conversations.get(i).getCode().equals("con_authority"))
                            {
                                conversations.get(i).getLevel();

                                conversations.remove(i);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }

                        MessageDao.getInstance().deleteConversation( "con_authority" );
                        ((MainActivity) getActivity()).refreshMessageCount();

                        return;
                    }
                }
            }

            @Override
            public void onFail(ResponseBean errorData)
            {
            }
        } );
    }

    /**
     * Routes app broadcasts by action string; each branch finds rows by building a "con_" code and
     * patches, moves or removes them, then notifies the adapter. Actions not listed here are only
     * handled by the base class.
     */
    @Override
    protected void handleBroadcast(Context context, Intent intent)
    {
        super.handleBroadcast( context, intent );

        String action = intent.getAction();
        if ("com.qf.cpfans.receive.message".equals( action ))
        {
            // The incoming intent carries the conversation and the list of received chats; only
            // the last chat in that list is passed on as the row's latest message.
            Category category = (Category) intent.getSerializableExtra( "conversactionBean" );
            ArrayList<NewsDetail> chatsList = (ArrayList<NewsDetail>) intent.getSerializableExtra( "chatBean" );

            updateConversation( category, chatsList.get( chatsList.size() - 1 ) );
        }
        else if ("com.qf.cpfans.send.message".equals( action ))
        {
            // A sent message moves or adds its conversation just below the pinned rows without
            // resolving names or icons.
            Category category = (Category) intent.getSerializableExtra( "conversactionBean" );
            insertConversation( category );
        }
        else if ("com.qf.cpfans.receive.update_group_info".equals( action ))
        {
            Group group = (Group) intent.getSerializableExtra( "groupBean" );

            // Group rows use the code "con_" plus the group id; the first match gets the new icon
            // and name, and the change is persisted.
            for (Category category : conversations)
            {
                if (category.getCode().equals( "con_" + group.getGroupId() ))
                {
                    category.setDesc( group.getIcon() );
                    category.setName( group.getName() );

                    MessageDao.getInstance().updateConversation( category );
                    adapter.notifyDataSetChanged();
                    refreshEmptyView();
                    break;
                }
            }
        }
        else if ("com.qf.cpfans.exit_group".equals( action ))
        {
            // Reads the extra stored under an empty-string key and prefixes "con_" to form the
            // code to remove.
            removeConversation( "con_" + intent.getStringExtra( "" ) );
        }
        else if ("com.qf.cpfans.exit_discuss_group".equals( action ))
        {
            removeConversation( "con_" + intent.getStringExtra( "did" ) );
        }
        else if ("com.qf.cpfans.receive.add_discuss_group_msg".equals( action ))
        {
            // When a discussion-group message arrives, the group and its member list are checked
            // in the local store, and whichever is missing is fetched independently.
            String did = intent.getStringExtra( "did" );
            Conversation group = groupDao.getDiscussGroup( did );
            ArrayList<GroupMember> members = groupDao.getDiscussGroupMembers( did );

            if (group == null)
            {
                fetchDiscussGroup( did );
            }

            // Despite its name, `fetchGroup` fetches discussion-group members for this `did`.
            if (members.size() == 0)
            {
                fetchGroup( did );
            }

            refreshEmptyView();
        }

        else if ("com.qf.cpfans.receive.update_discuss_group_info".equals( action ))
        {
            // Same as the group update above, but matched by the discussion group's `getId()`;
            // here the adapter is notified before the store is updated.
            Conversation group = (Conversation) intent.getSerializableExtra( "discussGroupBean" );

            for (Category category : conversations)
            {
                if (category.getCode().equals( "con_" + group.getId() ))
                {
                    category.setDesc( group.getIcon() );
                    category.setName( group.getName() );

                    adapter.notifyDataSetChanged();
                    MessageDao.getInstance().updateConversation( category );
                    break;
                }
            }

            refreshEmptyView();
        }

        else if ("com.qf.cpfans.receive.delete_friend".equals( action ))
        {
            String uid = intent.getStringExtra("uid");

            // Removes the friend's row from the in-memory list only; this branch makes no store
            // call, and the message count is refreshed before the row is removed.
            for (int i = 0;i<conversations.size();i++)
            {
                Category conversation = conversations.get( i );
                if (conversation.getCode().equals( "con_" + uid ))
                {
                    ((MainActivity)getActivity()).refreshMessageCount();
                    conversations.remove( i );
                    adapter.notifyDataSetChanged();
                    break;
                }
            }

            refreshEmptyView();
        }
        else if ("com.qf.cpfans.authority.msg".equals( action ))
        {
            // An authority message moves or adds its row just below the system row, if one exists.
            Category category = (Category) intent.getSerializableExtra( "conversactionBean" );
            moveConversationToTop( category );
        }
        else if ("com.qf.cpfans.deal.authority".equals( action ))
        {
            // Stores the given text as the authority row's preview (`cover`) and saves the row.
            String auth_content = intent.getStringExtra("auth_content");

            for (int i = 0;i<conversations.size();i++)
            {
                Category conversation = conversations.get( i );
                if (conversation.getCode().equals( "con_authority" ))
                {
                    conversation.setCover(auth_content);
                    conversationDao.saveConversation( conversation );
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
        else if ("com.qf.cpfans.modity_friend_markname".equals( action ))
        {
            String name = intent.getStringExtra( "markname" );
            String friend_uid = intent.getStringExtra( "fuid" );

            // Renames the matching single-chat row in memory only; the new name is not saved here.
            for (int i = 0;i<conversations.size();i++)
            {
                Category conversation = conversations.get( i );
                if (conversation.getCode().equals( "con_" + friend_uid ))
                {
                    conversation.setName(name);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
        else if ("com.qf.cpfans.already_authority.msg".equals( action ))
        {
            for(int i =0;i<conversations.size();i++)
            {
                Category category = conversations.get(i);
                if(category.getCode().equals("con_authority"))
                {
                    // Clears the authority row's unread count; when the sender flags the list as
                    // empty, the row is then removed from both the list and the store.
                    category.setLevel(0);

                    adapter.notifyDataSetChanged();
                    break;
                }
            }

            if (intent.getBooleanExtra( "isEmpty" ,false))
            {
                removeAuthorityConversation();
            }
        }
        else if ("com.qf.cpfans.remove_history".equals(action))
        {
            String uid = intent.getStringExtra("fuid");

            String code = "con_"+uid;

            for (int i = 0;i<conversations.size();i++)
            {
                Category conversation = conversations.get( i );
                if (conversation.getCode().equals( code ))
                {
                    // Clearing a chat's history blanks its preview and sets its time title to "0",
                    // which puts the row last in the descending title sort on the next reload.
                    conversation.setCover("");
                    conversation.setTitle("0");
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
        else if ("com.qf.cpfans.remove_single_history".equals(action))
        {
            String uid = intent.getStringExtra("fuid");
            String content = intent.getStringExtra("content");
            String sendtime = intent.getStringExtra("sendtime");

            String code = "con_"+uid;

            for (int i = 0;i<conversations.size();i++)
            {
                Category conversation = conversations.get( i );
                if (conversation.getCode().equals( code ))
                {
                    // Deleting a single message replaces the preview and time with the values sent
                    // in the intent, which belong to the message that is now last.
                    conversation.setCover(content);
                    conversation.setTitle(sendtime);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Replaces the locally stored discussion group with the server copy: delete by id, then save.
     * Failure leaves the local store unchanged.
     */
    private void fetchDiscussGroup(final String did)
    {
        TaskExecutor.execute( new BaseRequestTask()
        {
            @Override
            public ResponseBean sendRequest()
            {
                return groupApi.getDiscussionInfo( did );
            }

            @Override
            public void onSuccess(ResponseBean responseData)
            {
                Conversation group = (Conversation) responseData.getObject();
                groupDao.deleteDiscussGroup( did );
                groupDao.saveDiscussGroup( group );
            }

            @Override
            public void onFail(ResponseBean errorData)
            {

            }
        } );
    }

    /**
     * Replaces the stored member list of discussion group `did` with the server's list: delete
     * all, then save.
     */
    private void fetchGroup(final String did)
    {
        TaskExecutor.execute( new BaseRequestTask()
        {
            @Override
            public ResponseBean sendRequest()
            {
                return groupApi.getDiscussionMembers( did );
            }

            @Override
            public void onSuccess(ResponseBean responseData)
            {
                ArrayList<GroupMember> members = (ArrayList<GroupMember>) responseData.getObject();
                groupDao.deleteDiscussGroupMembers( did );
                groupDao.saveDiscussGroupMembers( members );
            }

            @Override
            public void onFail(ResponseBean errorData)
            {
            }
        } );
    }

    /**
     * Removes the first row whose code matches exactly; when none matches, only the empty view is
     * re-checked.
     */
    private void removeConversation(String conversation_id)
    {
        for (int i = 0; i < conversations.size(); i++)
        {
            if (conversations.get( i ).getCode().equals( conversation_id ))
            {
                conversations.remove( i );
                adapter.notifyDataSetChanged();
                break;
            }
        }
        refreshEmptyView();
    }

    /**
     * The store entry is deleted before the list is searched, so it is removed even when no
     * in-memory row exists; the count is refreshed only when a row was found.
     */
    private void removeAuthorityConversation()
    {
        MessageDao.getInstance().deleteConversation( "con_authority" );

        for (int i = 0;i<conversations.size();i++)
        {
            Category conversation = conversations.get( i );
            if (conversation.getCode().equals( "con_authority" ))
            {
                conversations.remove(i);
                adapter.notifyDataSetChanged();
                ((MainActivity) getActivity()).refreshMessageCount();
                break;
            }
        }
    }

    /**
     * Places the row at index 1 when a "con_sys" row exists, otherwise at index 0, replacing any
     * row with the same code. For example, [sys, A, X] with X moved gives [sys, X, A]. The
     * authority row is not taken into account here.
     */
    private void moveConversationToTop(Category category_move)
    {
        boolean is_has_system_msg = false;
        boolean is_find_category = false;

        // First pass only checks whether a system row exists; the slot must be known before the
        // list changes.
        for (int i = 0; i < conversations.size(); i++)
        {
            if (conversations.get( i ).getCode().equals( "con_sys" ))
            {
                is_has_system_msg = true;
                break;
            }
        }
        for (int i = 0; i < conversations.size(); i++)
        {
            Category category = conversations.get( i );

            if (category.getCode().equals( category_move.getCode() ))
            {
                // The old row is removed and the passed-in object is inserted in its place, so any
                // fields the old row held are not carried over.
                conversations.remove( i );

                if (is_has_system_msg)
                {
                    conversations.add( 1, category_move );
                }
                else
                {
                    conversations.add( 0, category_move );
                }

                is_find_category = true;
                break;
            }
        }

        // With no existing row, the new conversation is inserted at the same slot, so the method
        // also adds rows.
        if (!is_find_category)
        {
            if (is_has_system_msg)
            {
                conversations.add( 1, category_move );
            }
            else
            {
                conversations.add( 0, category_move );
            }
        }

        adapter.notifyDataSetChanged();
        refreshEmptyView();
    }

    /**
     * Puts a conversation just below the pinned rows. Its slot equals the number of pinned rows
     * present: 2 with both system and authority rows, 1 with either one, 0 with neither. For
     * example, [sys, auth, A, B] with B inserted gives [sys, auth, B, A].
     */
    private void insertConversation(Category category_move)
    {
        boolean is_has_system_msg = false;
        boolean is_has_auth_msg = false;

        // This scan has no break, so both flags are set no matter where the pinned rows sit.
        for (int i = 0; i < conversations.size(); i++)
        {
            if (conversations.get( i ).getCode().equals( "con_sys" ))
            {
                is_has_system_msg = true;
            }
            else if (conversations.get( i ).getCode().equals( "con_authority" ))
            {
                is_has_auth_msg = true;
            }
        }

        boolean is_find_category = false;

        for (int i = 0; i < conversations.size(); i++)
        {
            Category category = conversations.get( i );

            if (category.getCode().equals( category_move.getCode() ))
            {
                // Removing first, then inserting at the slot, works because the pinned rows sit
                // above the slot, so removing a non-pinned row does not shift them.
                conversations.remove( i );

                if (is_has_system_msg && is_has_auth_msg)
                {
                    conversations.add( 2, category_move );
                }
                else if (is_has_system_msg && !is_has_auth_msg)
                {
                    conversations.add( 1, category_move );
                }
                else if (!is_has_system_msg && is_has_auth_msg)
                {
                    conversations.add( 1, category_move );
                }
                else if (!is_has_system_msg && !is_has_auth_msg)
                {
                    conversations.add( 0, category_move );
                }

                is_find_category = true;
                break;
            }
        }

        if (!is_find_category)
        {
            if (is_has_system_msg && is_has_auth_msg)
            {
                conversations.add( 2, category_move );
            }
            else if (is_has_system_msg && !is_has_auth_msg)
            {
                conversations.add( 1, category_move );

            }
            else if (!is_has_system_msg && is_has_auth_msg)
            {
                conversations.add( 1, category_move );

            }
            else if (!is_has_system_msg && !is_has_auth_msg)
            {
                conversations.add( 0, category_move );

            }
        }

        adapter.notifyDataSetChanged();
        refreshEmptyView();
    }

    /**
     * Applies an incoming chat to its conversation. The row is moved to just below the pinned
     * rows, gets the chat as its latest detail, and its display name, icon and preview prefix are
     * resolved by kind. Resolution first tries the local group, discussion-group and friend
     * stores, then falls back to async fetches for rows that are new.
     */
    private void updateConversation(Category category_move, NewsDetail chat_move)
    {
        boolean is_has_system_msg = false;
        boolean is_has_auth_msg = false;

        for (int i = 0; i < conversations.size(); i++)
        {
            if (conversations.get( i ).getCode().equals( "con_sys" ))
            {
                is_has_system_msg = true;
            }
            else if (conversations.get( i ).getCode().equals( "con_authority" ))
            {
                is_has_auth_msg = true;
            }
        }

        boolean is_find_category = false;

        // Slot counting is the same as in `insertConversation`: one slot for each pinned row
        // present.
        for (int i = 0; i < conversations.size(); i++)
        {
            Category category = conversations.get( i );
            LogUtils.log( "qf", "updateList -> conversaction id :" + category_move.getCode() + ",bean id:" + category.getCode() );
            if (category.getCode().equals( category_move.getCode() ))
            {
                // The incoming object replaces the stored row, so the existing icon and name are
                // copied over first and are kept unless a lookup below finds newer values.
                category_move.setDetail( chat_move );

                category_move.setDesc( category.getDesc() );
                category_move.setName( category.getName() );

                // Group row: unless the chat's priority is 4, the sender is looked up by the
                // chat's `detail` and `subtitle`, and the sender's nickname is put in front of the
                // preview text with no separator added here. With priority 4 the preview stays as
                // sent.
                if (category_move.getCount() == 2)
                {
                    if (chat_move.getPriority() != 4)
                    {
                        GroupMember member = groupDao.getGroupMember( chat_move.getDetail(), chat_move.getSubtitle() );
                        Group group = groupDao.getGroup( category_move.getColor() );

                        if (member != null && group != null)
                        {
                            category_move.setDesc( group.getIcon() );
                            category_move.setName( group.getName() );
                            category_move.setCover( member.getNickname() + category_move.getCover() );

                            // Also updates the stored sender name, icon and uid for this
                            // conversation's `url` key, so other views that read the sender get
                            // the resolved name and icon.
                            conversationDao.updateChatUser( category_move.getUrl(), member.getNickname(), member.getIcon(), member.getUid() );
                        }
                    }
                }
                else if (category_move.getCount() == 1)
                {

                    // Single chat whose peer id (`color`) equals the current user's uid shows the
                    // user's own head image and nickname.
                    if(category_move.getColor().equals(TApplication.getUserInfo().getUid()+""))
                    {
                        category_move.setDesc( TApplication.getUserInfo().getHead() );
                        category_move.setName( TApplication.getUserInfo().getNickname() );

                        conversationDao.updateChatUser( category_move.getUrl(), TApplication.getUserInfo().getNickname(), TApplication.getUserInfo().getHead(), TApplication.getUserInfo().getUid() + "" );
                    }
                    else
                    {
                        Friend friend = friendDao.getFriend( category_move.getColor() );
                        if (friend != null)
                        {
                            category_move.setDesc( friend.getIcon() );
                            // The friend's remark wins over the nickname when it is non-empty; see
                            // `chooseDisplayName`.
                            category_move.setName( chooseDisplayName( friend.getNickname(), friend.getRemark() ) );

                            conversationDao.updateChatUser( category_move.getUrl(), category_move.getName(), category_move.getDesc(), friend.getFriendUid() );
                        }
                    }
                }
                else if (category_move.getCount() == 3)
                {
                    // Discussion group: the member is looked up by group id plus the sender id in
                    // `subtitle`, unlike the group case above, which passes the chat's `detail`.
                    if (chat_move.getPriority() != 4)
                    {
                        Conversation group = groupDao.getDiscussGroup( category_move.getColor() );
                        GroupMember member = groupDao.getDiscussGroupMember( category_move.getColor(), chat_move.getSubtitle() );

                        if (member != null && group != null)
                        {
                            category_move.setDesc( group.getIcon() );
                            category_move.setName( group.getName() );
                            category_move.setCover( member.getNickname() + category_move.getCover() );
                            conversationDao.updateChatUser( category_move.getUrl(), member.getNickname(), member.getIcon(), member.getUid() );
                        }
                    }

                }

                // Reinsertion happens after all field updates, and the row is saved once
                // afterwards, so the stored copy holds the resolved fields.
                conversations.remove( i );

                if (is_has_system_msg && is_has_auth_msg)
                {
                    conversations.add( 2, category_move );
                }
                else if (is_has_system_msg && !is_has_auth_msg)
                {
                    conversations.add( 1, category_move );
                }
                else if (!is_has_system_msg && is_has_auth_msg)
                {
                    conversations.add( 1, category_move );
                }
                else if (!is_has_system_msg && !is_has_auth_msg)
                {
                    conversations.add( 0, category_move );
                }

                conversationDao.saveConversation( category_move );
                refreshEmptyView();

                is_find_category = true;
                break;
            }
        }

        // New conversation: it is inserted first so it shows at once, then its name, icon and
        // preview are resolved locally or by an async fetch that patches the row later.
        if (!is_find_category)
        {
            category_move.setDetail( chat_move );
            if (is_has_system_msg && is_has_auth_msg)
            {
                conversations.add( 2, category_move );
            }
            else if (is_has_system_msg && !is_has_auth_msg)
            {
                conversations.add( 1, category_move );
            }
            else if (!is_has_system_msg && is_has_auth_msg)
            {
                conversations.add( 1, category_move );
            }
            else if (!is_has_system_msg && !is_has_auth_msg)
            {
                conversations.add( 0, category_move );
            }

            refreshEmptyView();

            // Single chat: self-chat and known friends are filled and saved here; an unknown peer
            // is saved only once `fetchSingleUserAndUpdate` returns.
            if (category_move.getCount() == 1)
            {
                if(category_move.getColor().equals(TApplication.getUserInfo().getUid()+""))
                {
                    conversationDao.updateChatUser( category_move.getUrl(), TApplication.getUserInfo().getNickname(), TApplication.getUserInfo().getHead(), TApplication.getUserInfo().getUid() + "" );
                    category_move.setDesc( TApplication.getUserInfo().getHead() );
                    category_move.setName( TApplication.getUserInfo().getNickname() );
                    conversationDao.saveConversation( category_move );
                    adapter.notifyDataSetChanged();
                }
                else
                {
                    Friend friend = friendDao.getFriend( category_move.getColor() );
                    if (friend == null)
                    {
                        fetchSingleUserAndUpdate( category_move );
                    }
                    else
                    {
                        category_move.setDesc( friend.getIcon() );
                        category_move.setName( chooseDisplayName( friend.getNickname(), friend.getRemark() ) );

                        conversationDao.updateChatUser( category_move.getUrl(), category_move.getName(), category_move.getDesc(), friend.getFriendUid() );

                        conversationDao.saveConversation( category_move );
                        adapter.notifyDataSetChanged();
                    }
                }

            }
            else if (category_move.getCount() == 2)
            {
                // The group must be stored locally and the sender must be a stored member; if
                // either is missing, the whole group and its members are fetched through
                // `fetchUserAndUpdate`.
                Group group = groupDao.getGroup( category_move.getColor() );
                GroupMember member = groupDao.getGroupMember( chat_move.getDetail(), chat_move.getSubtitle() );

                if (group != null && member != null)
                {
                    // The resolved sender icon and nickname are written onto the chat detail as
                    // well, and `updateChatUser` then reads them back from it.
                    chat_move.setImageUrl( member.getIcon() );
                    chat_move.setTitle( member.getNickname() );

                    // With priority 4 the preview is set to itself, so it keeps the text as
                    // received, without the sender prefix.
                    if (chat_move.getPriority() == 4)
                    {
                        category_move.setCover( category_move.getCover() );
                    }
                    else
                    {
                        category_move.setCover( member.getNickname() + category_move.getCover() );
                    }

                    category_move.setName( group.getName() );
                    category_move.setDesc( group.getIcon() );

                    adapter.notifyDataSetChanged();

                    conversationDao.saveConversation( category_move );
                    conversationDao.updateChatUser( category_move.getUrl(), chat_move.getTitle(), chat_move.getImageUrl(), chat_move.getSubtitle() );
                }
                else
                {
                    fetchUserAndUpdate( category_move, chat_move );
                }
            }
            else if (category_move.getCount() == 3)
            {
                // For a discussion group, both lookups key on the group id in `color`, plus the
                // sender id in the chat's `subtitle` for the member.
                Conversation group = groupDao.getDiscussGroup( category_move.getColor() );
                GroupMember member = groupDao.getDiscussGroupMember( category_move.getColor(), chat_move.getSubtitle() );

                if (group != null && member != null)
                {
                    chat_move.setImageUrl( member.getIcon() );
                    chat_move.setTitle( member.getNickname() );

                    if (chat_move.getPriority() == 4)
                    {
                        category_move.setCover( category_move.getCover() );
                    }
                    else
                    {
                        category_move.setCover( member.getNickname() + category_move.getCover() );
                    }

                    category_move.setName( group.getName() );
                    category_move.setDesc( group.getIcon() );

                    adapter.notifyDataSetChanged();

                    conversationDao.saveConversation( category_move );
                    conversationDao.updateChatUser( category_move.getUrl(), chat_move.getTitle(), chat_move.getImageUrl(), chat_move.getSubtitle() );
                }
                else
                {
                    // Missing discussion-group data is fetched in two steps: group info first,
                    // then members.
                    fetchGroupAndUpdate( category_move, chat_move );
                }
            }
            else if (category_move.getCount() == 4)
            {
            }
        }

        // Final notify covers the paths above that changed the list without notifying, such as the
        // found-row path and the async fallbacks.
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the second argument when it is non-empty, otherwise the first. Callers pass
     * (nickname, remark), so a remark "Boss" beats nickname "Ann", while an empty or null remark
     * gives "Ann".
     */
    private String chooseDisplayName(String name, String nick_name)
    {
        if (!TextUtils.isEmpty( nick_name ))
        {
            return nick_name;
        }
        else
        {
            return name;
        }
    }

    /**
     * First step of the discussion-group fallback: fetch group info by the row's `color` id, save
     * it locally, then fetch the members.
     */
    private void fetchGroupAndUpdate(final Category category, final NewsDetail chat)
    {
        TaskExecutor.execute( new BaseRequestTask()
        {
            @Override
            public ResponseBean sendRequest()
            {
                // The row's `color` field holds the discussion-group id used by the API call.
                return groupApi.getDiscussionInfo( category.getColor() );
            }

            @Override
            public void onSuccess(ResponseBean responseData)
            {
                // The fetched group is saved without deleting an existing entry first, unlike
                // `fetchDiscussGroup`.
                Conversation conversation = (Conversation) responseData.getObject();
                groupDao.saveDiscussGroup( conversation );

                fetchDiscussGroupAndUpdate( conversation, category, chat );
            }

            @Override
            public void onFail(ResponseBean errorData)
            {
            }
        } );
    }

    /**
     * Second step: replaces the stored member list, then finds the row by code in the current list
     * and patches its name, icon, do-not-disturb flag in `position`, and sender. The row is found
     * by code because it may have moved since the chat arrived.
     */
    private void fetchDiscussGroupAndUpdate(final Conversation discussGroup, final Category category, final NewsDetail chat)
    {
        TaskExecutor.execute( new BaseRequestTask()
        {
            @Override
            public ResponseBean sendRequest()
            {
                return groupApi.getDiscussionMembers( discussGroup.getId() );
            }

            @Override
            public void onSuccess(ResponseBean responseData)
            {
                ArrayList<GroupMember> members = (ArrayList<GroupMember>) responseData.getObject();

                // Members are replaced as a whole: all are deleted for the group id, then the
                // fetched list is saved.
                groupDao.deleteDiscussGroupMembers( discussGroup.getId() );
                groupDao.saveDiscussGroupMembers( members );
                LogUtils.log( "qf", "discuss group not exist receive discuss group msg uid :" + discussGroup.getOwnerUid() + "==" + category.getCover() );

                for (int i = 0; i < conversations.size(); i++)
                {
                    Category conversation = conversations.get( i );
                    if (conversation.getCode().equals( category.getCode() ))
                    {
                        conversation.setName( discussGroup.getName() );
                        conversation.setDesc( discussGroup.getIcon() );
                        conversation.setPosition( discussGroup.getDoNotDisturb() );

                        // Priority 4 chats get an empty sender title and no preview prefix; others
                        // take the first member whose uid matches the chat's `subtitle`.
                        if (conversation.getDetail().getPriority() != 4)
                        {
                            for (GroupMember member : members)
                            {
                                if (member.getUid().equals( conversation.getDetail().getSubtitle() ))
                                {
                                    conversation.getDetail().setImageUrl( member.getIcon() );
                                    conversation.getDetail().setTitle( member.getNickname() );
                                    // Puts the sender nickname in front of the existing preview,
                                    // e.g. "Ann" with preview "hi" gives "Annhi"; no separator is
                                    // added here.
                                    conversation.setCover( conversation.getDetail().getTitle() + conversation.getCover() );
                                    break;
                                }
                            }
                        }
                        else
                        {
                            conversation.getDetail().setTitle( "" );
                        }

                        // Saves the patched row, then records the sender name, icon and id for
                        // this conversation's `url` key.
                        conversationDao.saveConversation( conversation );
                        conversationDao.updateChatUser( conversation.getUrl(), conversation.getDetail().getTitle(), conversation.getDetail().getImageUrl(), conversation.getDetail().getSubtitle() );
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(ResponseBean errorData)
            {
            }
        } );
    }

    /**
     * First step of the group fallback: fetch group info by the row's `color` id, set its
     * unread-count field by role, save it, then fetch its members.
     */
    private void fetchUserAndUpdate(final Category category, final NewsDetail chat)
    {
        TaskExecutor.execute( new BaseRequestTask()
        {
            @Override
            public ResponseBean sendRequest()
            {
                return groupApi.getGroupInfo( category.getColor() );
            }

            @Override
            public void onSuccess(ResponseBean responseData)
            {
                Group group = (Group) responseData.getObject();

                // Role "2" stores 1 in the group's unread-count field; any other role, including
                // null, stores 2.
                if ("2".equals( group.getRole() ))
                {
                    group.setUnreadCount( 1 );
                }
                else
                {
                    group.setUnreadCount( 2 );
                }

                groupDao.saveGroup( group );

                fetchGroupInfoAndUpdate( group, category, chat );
            }

            @Override
            public void onFail(ResponseBean errorData)
            {
            }
        } );
    }

    /**
     * Second step for groups: same as `fetchDiscussGroupAndUpdate`, but uses group members, the
     * group name and icon, and `getDisturb()` for the row's `position`.
     */
    private void fetchGroupInfoAndUpdate(final Group group, final Category category, final NewsDetail chat)
    {
        TaskExecutor.execute( new BaseRequestTask()
        {
            @Override
            public ResponseBean sendRequest()
            {
                return groupApi.getGroupMembers( group.getGroupId() );
            }

            @Override
            public void onSuccess(ResponseBean responseData)
            {
                ArrayList<GroupMember> members = (ArrayList<GroupMember>) responseData.getObject();

                // The group's stored members are deleted before the fetched ones are saved, so the
                // store then holds only the server's list.
                groupDao.deleteGroupMembers( group.getGroupId() );
                groupDao.saveGroupMembers( members );
                LogUtils.log( "qf", "group not exist receive group msg groupid :" + group.getGroupId() + "==" + category.getCover() );

                for (int i = 0; i < conversations.size(); i++)
                {
                    Category conversation = conversations.get( i );
                    if (conversation.getCode().equals( category.getCode() ))
                    {
                        conversation.setName( group.getName() );
                        conversation.setDesc( group.getIcon() );
                        conversation.setPosition( group.getDisturb() );

                        // Same sender rule as for discussion groups: priority 4 clears the title;
                        // otherwise the sender's uid is matched against the chat's `subtitle`.
                        if (conversation.getDetail().getPriority() != 4)
                        {
                            for (GroupMember member : members)
                            {
                                if (member.getUid().equals( conversation.getDetail().getSubtitle() ))
                                {
                                    conversation.getDetail().setImageUrl( member.getIcon() );
                                    conversation.getDetail().setTitle( member.getNickname() );

                                    // The same prefixing as the discussion-group path; this row is
                                    // saved, and its chat user updated, right after.
                                    conversation.setCover( conversation.getDetail().getTitle() + conversation.getCover() );
                                    break;
                                }
                            }
                        }
                        else
                        {
                            conversation.getDetail().setTitle( "" );
                        }

                        conversationDao.saveConversation( conversation );
                        conversationDao.updateChatUser( conversation.getUrl(), conversation.getDetail().getTitle(), conversation.getDetail().getImageUrl(), conversation.getDetail().getSubtitle() );
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(ResponseBean errorData)
            {
            }
        } );
    }

    /**
     * Fetches a non-friend peer's profile by the row's `color` id and copies its icon and display
     * name onto the matching row in the list. That row is then saved, and the peer is recorded as
     * the chat user.
     */
    private void fetchSingleUserAndUpdate(final Category category)
    {
        TaskExecutor.execute( new BaseRequestTask()
        {
            @Override
            public ResponseBean sendRequest()
            {
                return userApi.getFriendInfo( category.getColor() );
            }

            @Override
            public void onSuccess(ResponseBean responseData)
            {
                UserProfile profile = (UserProfile) responseData.getObject();

                category.setDesc( profile.getIcon() );
                // Remark is preferred over nickname when present, the same rule as for local
                // friends.
                category.setName( chooseDisplayName( profile.getNickname(), profile.getRemark() ) );

                for (int i = 0; i < conversations.size(); i++)
                {
                    Category conversation = conversations.get( i );

                    if (conversation.getCode().equals( category.getCode() ))
                    {
                        // The fields are copied from the passed object onto the row found in the
                        // list by code, so the update lands even if the list now holds a different
                        // object with that code.
                        conversation.setDesc( category.getDesc() );
                        conversation.setName( category.getName() );
                        conversationDao.saveConversation( conversation );
                        adapter.notifyDataSetChanged();
                        conversationDao.updateChatUser( category.getUrl(), conversation.getName(), conversation.getDesc(), profile.getUid() );

                        break;
                    }
                }
            }

            @Override
            public void onFail(ResponseBean errorData)
            {
            }
        } );
    }

    /**
     * Syncs system messages with the server and rebuilds the "con_sys" row. It counts unread
     * messages, replaces the local system-message table, sorts oldest-first and builds the row
     * from the newest message. If the server returns nothing, the row is removed.
     */
    private void loadSystemConversation()
    {
        // Cached system messages are read before the task starts and are shared with its
        // callbacks.
        final ArrayList<Article> cachedArticles = conversationDao.getSystemMessages( 0 );
        TaskExecutor.execute( new BaseRequestTask()
        {
            @Override
            public ResponseBean sendRequest()
            {
                String last_cursor = "";
                // The request cursor is the time of the first cached message, or an empty string
                // when nothing is cached.
                if (cachedArticles.size() > 0)
                    last_cursor = cachedArticles.get( 0 ).getTime();
                return new UserApi().copyString( last_cursor );
            }

            @Override
            public void onSuccess(ResponseBean responseData)
            {
                ArrayList<Article> clouds = (ArrayList<Article>) responseData.getObject();

                boolean isUpdate = false;
                if (clouds.size() > 0)
                {
                    int count = 0;

                    // With an empty cache every fetched message counts as unread, e.g. 3 fetched
                    // gives a count of 3.
                    if (cachedArticles.size() == 0)
                    {
                        count = clouds.size();
                    }
                    else
                    {
                        // Each fetched message is matched to a cached one by both id and time. A
                        // match copies the cached `sortOrder` over and counts only if it was 0; a
                        // new message counts and gets `sortOrder` 0. For example, fetching [a, b,
                        // c] with a cached as 0 and b cached as 1 gives a count of 2 (a and c).
                        for (int i = 0; i < clouds.size(); i++)
                        {
                            // Despite its name, `bSame` is true while no cached match has been
                            // found, which makes it the flag for a new message.
                            boolean bSame = true;
                            Article cloud = clouds.get( i );
                            for (int j = 0; j < cachedArticles.size(); j++)
                            {
                                Article cache = cachedArticles.get( j );
                                if (cloud.getId().equals( cache.getId() ) && cloud.getTime().equals( cache.getTime() ))
                                {
                                    bSame = false;
                                    // cached and still unread
                                    if (cache.getSortOrder() == 0)
                                        count++;
                                    cloud.setSortOrder( cache.getSortOrder() );
                                    break;
                                }
                            }

                            // not cached yet: count it and mark it unread
                            if (bSame)
                            {
                                count++;
                                cloud.setSortOrder( 0 );
                            }
                        }
                    }

                    // The old table is cleared only when it had rows, and before the full merged
                    // list is inserted, so the store ends up with exactly the fetched messages and
                    // their carried-over `sortOrder`.
                    if (cachedArticles.size() > 0)
                    {
                        conversationDao.recreateSystemMsgTable();
                    }

                    // Sorts ascending by the time strings parsed as ints, so after sorting the
                    // last element is the newest message.
                    Collections.sort( clouds, new Comparator()
                    {
                        @Override
                        public int compare(Object o, Object o2)
                        {
                            return compareByTime( (Article) o, (Article) o2 );
                        }

                        public int compareByTime(Article lhs, Article rhs)
                        {
                            return Integer.parseInt( lhs.getTime() ) - Integer.parseInt( rhs.getTime() );
                        }
                    } );

                    conversationDao.insertSystemMessages( clouds );
                    // Index of the newest message after the ascending sort; its time and title
                    // feed the system row.
                    int temp_max_index = clouds.size() - 1;
                    isUpdate = false;

                    // Any existing system row is dropped from both the list and the store before
                    // the new one is built; `isUpdate` records that a row existed.
                    for (int i = 0; i < conversations.size(); i++)
                    {
                        if (conversations.get( i ).getCode().equals( "con_sys" ))
                        {
                            conversations.get( i ).getLevel();

                            isUpdate = true;
                            conversations.remove( i );

                            conversationDao.deleteConversation( "con_sys" );
                            break;
                        }
                    }

                    // The new system row uses kind 4, with code and color both set to "con_sys"
                    // and a fixed title from resources.
                    Category system_msg = new Category();
                    system_msg.setCount( 4 );
                    system_msg.setCode( "con_sys" );
                    system_msg.setColor( "con_sys" );
                    system_msg.setName( getString( R.string.title_system_msg ) );

                    // The message time is multiplied by 1000 before being stored as the row's
                    // title, e.g. "1000" becomes "1000000"; the title is what the conversation
                    // sort compares.
                    system_msg.setTitle( Long.parseLong( clouds.get( temp_max_index ).getTime() ) * 1000 + "" );
                    system_msg.setCover( clouds.get( temp_max_index ).getTitle() );

                    // The unread count is kept in `level`, the same field `onItemClick` resets to
                    // 0.
                    system_msg.setLevel( count );

                    // The row is shown only if something is unread or a row was there before, so
                    // fully read history with no prior row adds nothing. It is always inserted at
                    // index 0, which keeps it above the authority row.
                    if (count != 0 || isUpdate)
                    {
                        conversations.add( 0, system_msg );
                        adapter.notifyDataSetChanged();

                        conversationDao.replaceConversation( system_msg );
                    }

                    ((MainActivity) getActivity()).refreshMessageCount();
                }
                else
                {

                    // The server returned no messages: the local table is cleared if it had rows,
                    // and any system row is removed; the count and adapter are refreshed only when
                    // a row was removed.
                    if (cachedArticles.size() > 0)
                    {
                        conversationDao.recreateSystemMsgTable();
                    }

                    for (int i = 0; i < conversations.size(); i++)
                    {
                        if (conversations.get( i ).getCode().equals( "con_sys" ))
                        {
                            isUpdate = true;
                            conversations.remove( i );

                            conversationDao.deleteConversation( "con_sys" );
                            break;
                        }
                    }

                    if (isUpdate)
                    {
                        ((MainActivity) getActivity()).refreshMessageCount();
                        adapter.notifyDataSetChanged();
                    }
                }
                // Runs after both branches, so the empty view follows whether the system row was
                // added or removed.
                refreshEmptyView();
            }

            @Override
            public void onFail(ResponseBean errorData)
            {

            }
        } );
    }

}
