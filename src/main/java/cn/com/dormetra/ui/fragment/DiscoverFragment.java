/*
 * Drives the discover tab: a talk-group list whose rows open that group's session, plus entry rows
 * for a group list, a QR scanner, a join-by-number dialog, a remote box list and a record/capture
 * screen. Scanner results return through onActivityResult into the public static handleScanResult.
 * It sorts the scanned text into vendor id URLs, plain links or JSON, then branches through
 * resolveQrId and handleQrContent into PC login, box binding, contact display or group joining.
 * The static helpers take the Activity and ProgressHandler as parameters instead of reading
 * fragment fields. The fragment lazily creates one ProgressHandler, and a group watcher added in
 * onResume schedules list refreshes on the main thread.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.BoxReNameActivity;
import cn.com.dormetra.ui.activity.ContactDetailActivity;
import cn.com.dormetra.ui.activity.GroupListActivity;
import cn.com.dormetra.ui.activity.MxRemoteActivity;
import cn.com.dormetra.ui.activity.PCLoginActivity;
import cn.com.dormetra.ui.activity.RecordAndCaptureActivity;
import cn.com.dormetra.ui.activity.RemoteListActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.ui.adapter.GroupAdapterForPtt;
import cn.com.dormetra.ui.entity.RemoteBeen;
import cn.com.dormetra.ui.layout.ScrollViewListView;
import cn.com.dormetra.util.AppPreference;
import cn.com.dormetra.util.JsonUtil;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.ProgressHandler;
import cn.com.dormetra.util.RemoteManager;
import cn.com.dormetra.util.SharePreferenceUtil;
import cn.com.dormetra.util.WidgetUtil;

import com.tallalix.zxing.activity.CaptureActivity;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.boss.MHBossService;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MHIGroupFactory;
import com.telvilix.mhsdk.group.MHWatch4GroupFactory;
import com.telvilix.mhsdk.session.SessionUtil;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;
import com.telvilix.mhsdk.watch.WatchEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the adapter's IEventPttListener, so per-row setting taps from GroupAdapterForPtt
 * arrive in onSettingClick.
 */
public class DiscoverFragment extends BaseFragment implements GroupAdapterForPtt.IEventPttListener {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_discover;
    }

    @Override
    public void initViews( View view ) {
        // Without this call the framework never invokes onCreateOptionsMenu for this fragment, and
        // discover_menu would not be shown.
        setHasOptionsMenu( true );

        View recordOrCapture = view.findViewById( R.id.layout_record_or_capture );
        // The record/capture row appears only when MHAppRuntimeInfo.isDsj() is true; its click
        // listener is still attached in setupListeners, but it cannot be tapped while hidden.
        WidgetUtil.setVisible( recordOrCapture, MHAppRuntimeInfo.isDsj() );

        // listView must be assigned before closeView, because closeView installs the adapter and
        // item-click listener on it.
        listView = (ScrollViewListView) view.findViewById( R.id.lv_ptt_group );
        closeView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every group change after this point posts a delayed refresh; the watcher is removed only
        // in onDestroy, not in onPause.
        MHCore.getInstance().getGroupService().addWatcher( groupWatcher );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MHCore.getInstance().getGroupService().removeWatcher( groupWatcher );
    }

    ScrollViewListView listView;
    GroupAdapterForPtt adapter;

    /**
     * Every filtered event schedules a fresh refreshTask 500 ms later on the main thread, so a
     * burst of N events gives N refreshes spaced by their arrival. Returning true keeps the event
     * from the SimpleGroupFactoryWatcher defaults.
     */
    MHWatch4GroupFactory.GroupFactoryWatcher groupWatcher = new MHWatch4GroupFactory.SimpleGroupFactoryWatcher() {
        @Override
        public boolean filterEvent( MHIGroupFactory groupList, WatchEvent event ) {
            MxLog.verbose( "onChanged" );
            ThreadUtil.runOnThreadDelayed( 500, Types.ThreadMode.MAIN_THREAD, refreshTask );
            return true;
        }
    };
    /**
     * Reads the adapter field at run time, so it refreshes whichever adapter closeView installed
     * most recently.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            adapter.refresh();
        }
    };

    /**
     * Builds a new GroupAdapterForPtt with this fragment as its listener and replaces the list's
     * adapter. It runs from both initViews and setupListeners, so the second call discards the
     * first adapter.
     */
    void closeView() {
        adapter = new GroupAdapterForPtt( getActivity(), this );
        listView.setAdapter( adapter );
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                openGroupSession( view, position );
            }
        } );
    }

    /**
     * Rows that are not MHIGroup instances do nothing when tapped. For a group, the matching
     * session is looked up through SessionUtil and only its numeric id travels to SessionActivity
     * under the "id" extra.
     */
    public void openGroupSession( View view, int position ) {
        if ( ( listView.getItemAtPosition( position ) ) instanceof MHIGroup ) {
            MHIGroup group = (MHIGroup) listView.getItemAtPosition( position );

            Intent intent = new Intent( getActivity(), SessionActivity.class );
            intent.putExtra( "id", SessionUtil.getSessionByGroup( group ).getId() );
            startActivity( intent );
        }
    }

    @Override
    public void setupListeners( Activity activity, View parent ) {
        // Rebuilds the adapter, then wires the entry rows. When the discoverListTap preference is
        // false, none of the five rows gets a click listener.
        closeView();

        if ( MHAppPreference.getInstance().discoverListTap.getValue() ) {
            parent.findViewById( R.id.layout_group ).setOnClickListener( groupClickListener );

            parent.findViewById( R.id.layout_qr_scan ).setOnClickListener( scanClickListener );

            parent.findViewById( R.id.layout_join_group ).setOnClickListener( joinGroupClickListener );

            parent.findViewById( R.id.layout_remote_box ).setOnClickListener( remoteListClickListener );

            parent.findViewById( R.id.layout_record_or_capture ).setOnClickListener( recordClickListener );
        }
    }

    View.OnClickListener groupClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View v ) {
            // Uses request code 0, like the scanner and remote-list launches, so onActivityResult
            // cannot tell these three results apart.
            startActivityForResult( new Intent( getActivity(), GroupListActivity.class ), 0 );
        }
    };

    View.OnClickListener scanClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View v ) {
            // The scanner's RESULT_OK comes back to onActivityResult with the decoded text in the
            // "text" extra.
            startActivityForResult( new Intent( getActivity(), CaptureActivity.class ), 0 );
        }
    };

    View.OnClickListener joinGroupClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View v ) {
            // The EditText is final so both dialog buttons can read it and hide the soft keyboard
            // from it.
            final EditText editText = new EditText( getActivity() );
            // Caps input at 10 characters, the same length the positive button's regex demands.
            editText.setFilters( new InputFilter[]{new InputFilter.LengthFilter( 10 )} );
            AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() )
                    .setTitle( getActivity().getString( R.string.please_input_group ) )
                    .setView( editText )
                    .setOnCancelListener( null )
                    .setNegativeButton( android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface dialog, int which ) {
                            WidgetUtil.hideSoftInputFromView( getActivity(), editText );
                        }
                    } )
                    .setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface dialog, int which ) {
                            // Trims first, so an entry of spaces fails the emptiness check below.
                            String groupId = editText.getText().toString().trim();
                            WidgetUtil.hideSoftInputFromView( getActivity(), editText );

                            // Both an empty entry and a non-matching one show the same
                            // invalid-number toast. "0123456789" passes the check; "12345" or
                            // "12345678a9" fail it.
                            if ( TextUtils.isEmpty( groupId ) )
                                WidgetUtil.showToast( "无效的会议群号" );
                            else if ( !groupId.matches( "^\\d{10}$" ) )
                                WidgetUtil.showToast( "无效的会议群号" );
                            else {
                                // Created on first use and kept in the field, so scan results and
                                // later joins reuse the same handler.
                                if ( progressHandler == null ) {
                                    progressHandler = new ProgressHandler( getActivity(), null );
                                }
                                progressHandler.showProgress( "正在申请加入会议群" );

                                // joinGroup is responsible for dismissing the progress shown above
                                // in every callback path.
                                DiscoverFragment.joinGroup( getActivity(), progressHandler, groupId );
                            }
                        }
                    } );
            builder.show();
        }
    };

    View.OnClickListener remoteListClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View v ) {
            // Shares request code 0 with the other launches above.
            startActivityForResult( new Intent( getActivity(), RemoteListActivity.class ), 0 );
        }
    };

    View.OnClickListener recordClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View v ) {
            Intent intent = new Intent( getActivity(), RecordAndCaptureActivity.class );
            // The NEW_TASK flag starts RecordAndCaptureActivity in a new task, not on the current
            // back stack.
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            startActivity( intent );
        }
    };

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
        inflater.inflate( R.menu.discover_menu, menu );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        // No item ids are handled here, so every menu selection falls through to the superclass.
        switch ( item.getItemId() ) {

        }

        return super.onOptionsItemSelected( item );
    }

    /**
     * Lazily created in the join dialog or in onActivityResult and passed explicitly into the
     * static helpers.
     */
    private ProgressHandler progressHandler;

    /**
     * Asks the group service to join by share id and turns the async result into navigation plus a
     * toast. A successful response with the current user already a member opens the session
     * directly; a member-less success means a join request is pending; a null group means a
     * service error. The caller must have shown progress, since every branch dismisses it.
     */
    public static void joinGroup( final Activity activity, final ProgressHandler progressHandler, final String groupId ) {
        MHCore.getInstance().getGroupService().joinGroupByShare( groupId,
                new MHOperationCallback<MHIGroup, MHIGroup>() {
                    @Override
                    public void onSuccess( MHIGroup group ) {
                        if ( group != null ) {
                            // The session id is resolved before the membership check, so it is
                            // computed even when the user is not yet a member.
                            int sessionId = SessionUtil.getSessionByGroup( group ).getId();
                            if ( group.hasMemberId( ContactUtil.currentUserId() ) ) {
                                //直接把群加进去了
                                Intent intent = new Intent( activity, SessionActivity.class );
                                intent.putExtra( "id", sessionId );
                                activity.startActivity( intent );
                                // An empty group name falls back to a generic success toast
                                // without the name.
                                if ( TextUtils.isEmpty( group.getName() ) )
                                    WidgetUtil.showToast( "加入会议群成功" );
                                else
                                    WidgetUtil.showToast( "加入会议群" + group.getName() + "成功" );
                                progressHandler.dismissProgress();
                            } else {
                                WidgetUtil.showToast( "已申请加入会议群" );
                                progressHandler.dismissProgress();
                            }
                        } else {
                            WidgetUtil.showToast( "服务异常请稍后再试" );
                            progressHandler.dismissProgress();
                        }
                    }

                    @Override
                    public void onFailure( int errorCode, MHIGroup response ) {
                        // 409 is read as already being in the group. When the response carries the
                        // group, its session opens and a system message is logged unless a recent
                        // log already exists. Any other code shows the invalid-number toast.
                        if ( errorCode == 409 ) {
                            //申请就直接进入了(导致)
                            if ( response != null ) {
                                int sessionId = SessionUtil.getSessionByGroup( response ).getId();
                                Intent intent = new Intent( activity, SessionActivity.class );
                                intent.putExtra( "id", sessionId );
                                activity.startActivity( intent );
                                WidgetUtil.showToast( "返回会议群成功" );
                                MHCore.getInstance().getGroupService().createSysMsgLogIfNoRecentLog( response, "返回会议群成功" );
                            } else {
                                WidgetUtil.showToast( "服务异常请稍后再试" );
                            }
                        } else {
                            WidgetUtil.showToast( "无效的会议群号" );
                        }
                        // Runs after every failure branch, so progress is cleared whatever the
                        // error code.
                        progressHandler.dismissProgress();
                    }
                } );
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent recivedIent ) {
        // Only RESULT_OK is handled. Because the group list, scanner and remote list all use
        // request code 0, any OK result from them is treated as a scan and read for a "text"
        // extra.
        if ( resultCode == Activity.RESULT_OK ) {
            switch ( requestCode ) {
                case 0:
                    if ( progressHandler == null ) {
                        progressHandler = new ProgressHandler( getActivity(), null );
                    }
                    handleScanResult( getActivity(), progressHandler, recivedIent );
                    break;
            }
        }
        super.onActivityResult( requestCode, resultCode, recivedIent );
    }

    /**
     * Branch order matters. The "mxqr" marker is tried first, then the fixed id URL forms, each
     * valid only for one variant or a partner build. Then anything that looks like a link is
     * opened in a viewer, and finally the text is parsed as JSON. Each vendor branch extracts an
     * encoded id and passes it to resolveQrId for server-side decoding.
     */
    public static void handleScanResult( final Activity activity, final ProgressHandler progressHandler, final Intent data ) {
        //get the result and process it
        String qrcode = data.getStringExtra( "text" );
        MxLog.warn( "QR Code = %s", qrcode );

        // The first check guards against an empty code, but only this branch tests for emptiness.
        if ( !TextUtils.isEmpty( qrcode ) && qrcode.contains( "mxqr" ) && MHConstants.getVariantType() == MHConstants.VariantType.mingxin ) {
            String encodedId;
            try {
                // Everything after the first "mxqr" and before any second one becomes the id;
                // "abcmxqrXYZ" gives "XYZ". A code ending in "mxqr" leaves no element 1, and the
                // resulting exception is reported by the failure toast below.
                encodedId = qrcode.split( "mxqr" )[1];
                resolveQrId( activity, progressHandler, encodedId );
            } catch ( Exception e ) {
                e.printStackTrace();
                WidgetUtil.showToast( "处理二维码失败" );
            }
        } else if ( qrcode.matches( "http://app\\.appvendor\\.(cn|com)\\.example\\?id=([0-9a-zA-Z_]*)" ) && MHConstants.getVariantType() == MHConstants.VariantType.mingxin ) {
            // matches() has already required the whole string to fit, so replaceFirst with $2
            // leaves only the id group. A URL ending in "?id=ab_12" reduces to "ab_12".
            String encodedId = qrcode.replaceFirst( "http://app\\.appvendor\\.(cn|com)\\.example\\?id=([0-9a-zA-Z_]*)", "$2" );
            resolveQrId( activity, progressHandler, encodedId );
        } else if ( qrcode.matches( "http://www\\.appvendor\\.(cn|com)\\.example/app\\?id=([0-9a-zA-Z_]*)" ) && MHConstants.getVariantType() == MHConstants.VariantType.mingxin ) {
            String encodedId = qrcode.replaceFirst( "http://www\\.appvendor\\.(cn|com)\\.example/app\\?id=([0-9a-zA-Z_]*)", "$2" );
            resolveQrId( activity, progressHandler, encodedId );
        } else if ( qrcode.matches( "http://www.partnerco.example/apps/\\?id=([0-9a-zA-Z_]*)" ) && MHConstants.getVariantType() == MHConstants.VariantType.donghu ) {
            // This URL form has only one capture group, so $1 is the id here.
            String encodedId = qrcode.replaceFirst( "http://www.partnerco.example/apps/\\?id=([0-9a-zA-Z_]*)", "$1" );
            resolveQrId( activity, progressHandler, encodedId );
        } else if ( qrcode.matches( "http://www.partnerco.example/apps/\\?id=([0-9a-zA-Z_]*)" ) && MHAppRuntimeInfo.isPartnerBuild() ) {
            String encodedId = qrcode.replaceFirst( "http://www.partnerco.example/apps/\\?id=([0-9a-zA-Z_]*)", "$1" );
            resolveQrId( activity, progressHandler, encodedId );
        } else {
            // try to open it as a link first, otherwise parse it as JSON
            if ( qrcode.matches( "https?://.*" ) || qrcode.matches( "[a-zA-Z-]+\\.[a-zA-Z-\\./]+.*" ) ) {
                try {
                    Uri uri = Uri.parse( qrcode );
                    Intent intent = new Intent( Intent.ACTION_VIEW, uri );
                    // NEW_TASK is needed because the activity is started from the application
                    // context, not from an Activity.
                    intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                    PhoneCallApplication.getInstance().startActivity( intent );
                    // Returning here skips JSON parsing; only when starting the viewer throws does
                    // control fall through to the JSON attempt.
                    return;
                } catch ( Exception e ) {
                    MxLog.warn( null, e, "handle scaned text failed" );
                }
            }
            try {
                JSONObject content = new JSONObject( qrcode );
                // Text that is neither a known URL nor valid JSON is only logged, with no toast.
                handleJsonQrCode( progressHandler, content );
            } catch ( JSONException e ) {
                MxLog.error( null, e, "qrscan error." );
            }
        }
    }

    /**
     * Reads the plain JSON scanned directly from a code. Only a PC login payload is acted on: plat
     * exactly "PC", action "login" in any case, and a qrkey present.
     */
    private static void handleJsonQrCode( ProgressHandler progressHandler, JSONObject content ) {
        String plat = JsonUtil.optString( content, "plat" );
        String qrkey = JsonUtil.optString( content, "qrkey" );
        String action = JsonUtil.optString( content, "action" );
        String type = JsonUtil.optString( content, "type" );
        String client_id = JsonUtil.optString( content, "client_id" );
        String path = JsonUtil.optString( content, "path" );
        if ( plat != null && plat.equals( "PC" ) && qrkey != null && action != null && action.equalsIgnoreCase( "login" ) ) {
            confirmPcLogin( progressHandler, qrkey );
            // client_id and path are stored right after the login request is sent; the request
            // result does not affect this.
            SharePreferenceUtil.putRawString( "client_id", client_id );
            SharePreferenceUtil.putRawString( "path", path );
        }
    }

    /**
     * Sends the encoded id to MHBossService for decoding. Both outcomes go to handleQrContent,
     * with failure mapped to a null payload so one place reports the error.
     */
    private static void resolveQrId( final Activity activity, final ProgressHandler progressHandler, String qrId ) {
        try {
            JSONObject body = new JSONObject();
            body.put( "id", qrId );

            MHBossService.getInstance().decodeDimensionCode( qrId, new MHOperationCallback.JsonCallback() {
                @Override
                public void onSuccess( JsonObject json ) {
                    handleQrContent( activity, progressHandler, json );
                }

                @Override
                public void onFailure( int errorCode, JsonObject response ) {
                    handleQrContent( activity, progressHandler, null );
                }
            } );
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Routes a server-decoded payload by its "plat" value. "boxcall" goes to box binding, "PC" to
     * login confirmation, and "mobile" to contact display or group joining according to "type". A
     * payload without "plat" returns silently, leaving any shown progress untouched.
     */
    private static void handleQrContent( Activity activity, ProgressHandler progressHandler, JsonObject content ) {
        if ( content == null ) {
            // A null payload here means the decode request failed; the retry message goes through
            // the handler as message code 10004.
            progressHandler.postMessage( 10004, "处理二维码失败，请重试" );
            return;
        }
        if ( !content.has( "plat" ) ) {
            return;
        }
        //需要判断扫码得来的信息
        String plat = GsonUtil.getString( content, "plat" );
        if ( plat.equals( "boxcall" ) ) {

            handleBoxBinding( activity, progressHandler, content );
        } else if ( plat.equals( "PC" ) ) {
            String qrkey = GsonUtil.getString( content, "qrkey" );
            String action = GsonUtil.getString( content, "action" );
            // plat is already known to be "PC", so this effectively requires a qrkey and a
            // case-insensitive "login" action.
            if ( qrkey != null && plat != null && action != null && action.equalsIgnoreCase( "login" ) ) {
                confirmPcLogin( progressHandler, qrkey );
            }
        } else if ( plat.equals( "mobile" ) ) {
            switch ( GsonUtil.getString( content, "type" ) ) {
                case "contact": {
                    //扫描名片二维码
                    boolean expired = GsonUtil.optBoolean( content, "", false );
                    if ( expired ) {
                        WidgetUtil.showToast( "二维码已过期" );
                        return;
                    }

                    // Defaults to -1 when "id" is missing, so the negative check below skips
                    // navigation with no toast.
                    long targetId = GsonUtil.optLong( content, "id", -1 );
                    if ( targetId < 0 ) {
                        break;
                    }

                    Intent intent = new Intent( activity, ContactDetailActivity.class );
                    intent.putExtra( "contact_id", targetId );
                    activity.startActivity( intent );
                    break;
                }
                case "join": {
                    // The "shareid" field, not "id", is the value handed to joinGroup as the group
                    // number.
                    String qrId = GsonUtil.getString( content, "shareid" );
                    String query_id = GsonUtil.getString( content, "id" );
                    // Shown before joinGroup, whose callbacks dismiss it.
                    progressHandler.showProgress( "正在申请入群" );
                    joinGroup( activity, progressHandler, qrId );
                    break;
                }
            }
        }
    }

    /**
     * Shows progress, then asks the login service for a sign-in code tied to qrkey. On success the
     * same handler passes to PCLoginActivity.waitPCLoginReq, which takes over the progress state,
     * and the key is stored. On error the progress closes with a failure message.
     */
    private static void confirmPcLogin( final ProgressHandler progressHandler, final String qrkey ) {
        progressHandler.showProgress( R.string.discover_qr_scan_handling_pc_login );
        MHCore.getInstance().getLoginService().requestSignInCode( qrkey, new MHOperationCallback.SimpleCallback() {
            @Override
            public void onDone() {
                PCLoginActivity.waitPCLoginReq( progressHandler );
                SharePreferenceUtil.setPcLoginKey( qrkey );
            }

            @Override
            public void onError( int errorCode ) {
                progressHandler.dismissProgress(R.string.discover_qr_scan_handle_failed );
            }
        } );
    }

    /**
     * Handles box QR payloads in two ways. A "bind_modify_name" payload carries the box id and
     * name directly. Any other payload gives a serial in "sn" that is searched as a contact. In
     * both cases the screen opened depends on whether the caller passed a RemoteListActivity:
     * there the box is saved as a remote and its control screen opens, elsewhere a rename or
     * contact-detail screen opens.
     */
    private static void handleBoxBinding( final Activity activity, final ProgressHandler progressHandler, JsonObject jsonObject ) {
        if ( "bind_modify_name".equals( GsonUtil.getString( jsonObject, "type" ) ) ) {
            String boxid = GsonUtil.getString( jsonObject, "boxid" );
            String boxname = GsonUtil.getString( jsonObject, "boxname" );
            String uuid = GsonUtil.getString( jsonObject, "uuid" );

            //直接添加Box，或者修改名字
            if ( activity instanceof RemoteListActivity ) {
                // The remote entry is saved before the control screen starts, so it is already in
                // the remote list when that screen opens.
                RemoteBeen been = new RemoteBeen( boxid );
                been.setName( boxname );
                RemoteManager.getInstance().saveRemote( been );
                final Intent intent = new Intent( PhoneCallApplication.getInstance(), MxRemoteActivity.class );
                // The box id string is converted to a long here, so it must be numeric for this
                // branch.
                intent.putExtra( "contact_id", Long.valueOf( boxid ) );
                intent.putExtra( "scaned_box", true );
                intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                PhoneCallApplication.getInstance().startActivity( intent );
            } else {
                final Intent intent = new Intent( activity, BoxReNameActivity.class );
                intent.putExtra( "boxid", boxid );
                intent.putExtra( "boxname", boxname );
                intent.putExtra( "uuid", uuid );
                intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                PhoneCallApplication.getInstance().startActivity( intent );
            }
            // Returns so a binding payload never reaches the serial search below; no progress was
            // shown on this path.
            return;
        }
        final String boxcall = GsonUtil.getString( jsonObject, "sn" );
        String version = GsonUtil.getString( jsonObject, "ver" );

        progressHandler.showProgress();
        MHCore.getInstance().getContactService().searchContacts( boxcall, null, false, new MHOperationCallback<MHIContact[], Types.Ignored>() {
            @Override
            public void onSuccess( @Nullable MHIContact[] response ) {
                try {
                    // Exactly one match is required: zero or several results both go to onFailure
                    // with 404 and show the add-box failure.
                    if ( response != null && response.length == 1 ) {
                        // Progress is dismissed before navigation. A later exception is reported
                        // through postMessage code 10004 instead.
                        progressHandler.dismissProgress();
                        MHIContact contact = response[0];
                        long id = contact.getId();
                        if ( activity instanceof RemoteListActivity ) {
                            // The remote is keyed by the found contact's id, not by the scanned
                            // serial.
                            RemoteBeen been = new RemoteBeen( String.valueOf( id ) );

                            been.setName( contact.getNickname() );
                            RemoteManager.getInstance().saveRemote( been );
                            final Intent intent = new Intent( PhoneCallApplication.getInstance(), MxRemoteActivity.class );
                            intent.putExtra( "contact_id", id );
                            intent.putExtra( "scaned_box", true );
                            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                            PhoneCallApplication.getInstance().startActivity( intent );
                        } else {
                            final Intent intent = new Intent( PhoneCallApplication.getInstance(), ContactDetailActivity.class );
                            intent.putExtra( "contact_id", id );
                            intent.putExtra( "scaned_box", true );
                            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                            PhoneCallApplication.getInstance().startActivity( intent );
                        }
                    } else {
                        onFailure( 404, null );
                    }
                } catch ( Exception e ) {
                    MxLog.error( null, e, "" );
                    progressHandler.postMessage( 10004, R.string.discover_add_box_failed );
                }
            }

            @Override
            public void onFailure( int errorCode, @Nullable Types.Ignored response ) {
                // Receives real search failures and the no-single-match case forwarded from
                // onSuccess.
                progressHandler.dismissProgress( R.string.discover_add_box_failed );
            }
        } );
    }

    @Override
    public void onSettingClick( final MHIGroup group ) {
        if ( adapter != null && getActivity() != null ) {
            ThreadUtil.runOnMainThread( new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder( getActivity() )
                            .setMessage( "确认设置该群为默认对讲群" )
                            .setNegativeButton( android.R.string.cancel, null )
                            .setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick( DialogInterface dialog, int which ) {
                                    // A null group still refreshes the adapter, but the stored
                                    // default stays as it was.
                                    if ( group != null ) {
                                        // Stores the group id as the default talk group; the
                                        // refresh below redraws the list with the new setting.
                                        AppPreference.getInstance().defaultPptGroup.setValue( group.getId() );
                                    }
                                    adapter.refresh();
                                }
                            } )
                            .show();
                }
            } );
        }
    }
}
