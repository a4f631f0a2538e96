/*
 * Hosts child activities as views inside a ViewFlipper through the group's LocalActivityManager,
 * and picks the first page from the PageModel passed in the "model" extra. initPage maps the model
 * to an activity class, by module type and style when moduleTypeId is 0 or by moduleTypeId
 * otherwise. filter then sends some pages to LoginActivity when the user is not logged in. mChilds
 * and the flipper's children act as parallel stacks that backProgress pops together, and forLogin
 * restarts the chosen class from an empty stack. Nothing here assigns mMainLayout, so it has to be
 * set before any page starts.
 */
package cn.ixritia.mmi.online.apk1590.base;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ViewFlipper;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.model.PageModel;
import cn.ixritia.mmi.online.apk1590.module.Type_3D_Gallery;
import cn.ixritia.mmi.online.apk1590.module.Type_Gallery;
import cn.ixritia.mmi.online.apk1590.module.Type_Gallery_GridView;
import cn.ixritia.mmi.online.apk1590.module.Type_List;
import cn.ixritia.mmi.online.apk1590.module.comm.Goods_3D_Gallery;
import cn.ixritia.mmi.online.apk1590.module.comm.Goods_Div_Gallery;
import cn.ixritia.mmi.online.apk1590.module.comm.Goods_Gallery;
import cn.ixritia.mmi.online.apk1590.module.comm.Goods_List;
import cn.ixritia.mmi.online.apk1590.module.comm.Goods_Tab_Gallery_ListView;
import cn.ixritia.mmi.online.apk1590.module.coupon.Coupon_ListView;
import cn.ixritia.mmi.online.apk1590.module.goods.Goods_ListView;
import cn.ixritia.mmi.online.apk1590.ui.activity.AboutAppActivity;
import cn.ixritia.mmi.online.apk1590.ui.activity.AboutComActivity;
import cn.ixritia.mmi.online.apk1590.ui.activity.BranchActivity;
import cn.ixritia.mmi.online.apk1590.ui.activity.InfoCenterActivity;
import cn.ixritia.mmi.online.apk1590.ui.activity.LoginActivity;
import cn.ixritia.mmi.online.apk1590.ui.activity.MyFavouritesActivity;
import cn.ixritia.mmi.online.apk1590.ui.activity.SearchActivity;
import cn.ixritia.mmi.online.apk1590.ui.activity.SettingsActivity;
import cn.ixritia.mmi.online.apk1590.ui.activity.ShoppingCartActivity;
import cn.ixritia.mmi.online.apk1590.ui.activity.VoteActivity;
import cn.ixritia.mmi.online.apk1590.ui.dialog.CleanCacheDialog;

import java.util.Stack;

public class BaseActivityGroup extends ActivityGroup {

    /**
     * Activities pushed by putStack; position i is expected to match the flipper child at index i.
     */
    protected Stack<Activity> mChilds = new Stack<Activity>();

    public LocalActivityManager localManager;

    public ViewFlipper mMainLayout;

    /**
     * Sent as the "tab_index" extra to every child started here.
     */
    public int TAB_INDEX = 0;

    /**
     * Read from the launching intent in onCreate and forwarded to each child under the same
     * "model" key.
     */
    public PageModel model;

    /**
     * Class chosen by the last initPage call; forLogin starts it again.
     */
    public Class<?> clazz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mChilds = new Stack<Activity>();
        localManager = getLocalActivityManager();
        model = getIntent().getParcelableExtra("model");
    }

    public void startActivityInLayout(Class<?> activity, int tab_index){
        String classname = activity.getName();
        Intent intent = new Intent(BaseActivityGroup.this,activity);
        // The class name serves as the LocalActivityManager id, and the extra carries the
        // TAB_INDEX field, while the tab_index argument only appears in the log.
        Window w = localManager.startActivity(classname,intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("tab_index",TAB_INDEX));
        View view = w.getDecorView();
        mMainLayout.addView(view);
        mMainLayout.showNext();
        Log.d("startActivityInLayout","Tab_index="+tab_index+",div="+mMainLayout.getChildCount());
    }

    public void startActivityInLayout(Intent intent, int tab_index){
        // The intent must name an explicit component, since its class name becomes the activity
        // id.
        String classname = intent.getComponent().getClassName();
        // As in the Class overload, the extra comes from TAB_INDEX.
        Window w = localManager.startActivity(classname,intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("tab_index",TAB_INDEX));
        View view = w.getDecorView();
        mMainLayout.addView(view);
        mMainLayout.showNext();
    }

    /**
     * 返回上一层；已在最底层时返回 true
     */
    public boolean backProgress(){
        if(mChilds.size()>1)
        {
            // For example, with three children index is 2, so the top activity and the third view
            // are removed, leaving two and returning false.
            int index = mChilds.size()-1;
            Activity activity = mChilds.get(index);
            mChilds.remove(activity);
            mMainLayout.removeViewAt(index);
            return false;
        }
        // Nothing is removed when the stack holds one activity or none.
        return true;
    }

    public void putStack(Activity activity){
        Log.d("putStack",activity.getClass().getSimpleName()+",size"+mChilds.size());
        // Both branches append, so the new activity always becomes the top that backProgress pops.
        if(mChilds.size()==0)
            mChilds.add(activity);
        else{
            mChilds.add(activity);
        }
    }

    /**
     *
     * @param model
     * @return
     */
    public Class<?> getClassByType(PageModel model){
        Class<?> temp = null;

        // Unmatched moduleType or styleId values leave temp null, which initPage turns into the
        // error dialog; for example moduleType 1 with styleId 4 gives Goods_Div_Gallery, while
        // moduleType 2 with styleId 5 gives null.
        if(model.moduleType == 0){
            switch(model.styleId){
                case 0:temp = Type_Gallery_GridView.class;break;
                case 1:temp = Type_List.class;break;
                case 2:temp = Type_Gallery.class;break;
                case 3:temp = Type_3D_Gallery.class;break;
            }
        }else if(model.moduleType == 1){
            switch(model.styleId){
                case 0:temp = Goods_ListView.class;break;
                case 1:temp = Goods_3D_Gallery.class;break;
                case 2:temp = Goods_List.class;break;
                case 3:temp = Goods_Gallery.class;break;
                case 4:temp = Goods_Div_Gallery.class;break;
                case 5:temp = Goods_Tab_Gallery_ListView.class;break;
            }
        }else if(model.moduleType == 2){
            switch(model.styleId){
                case 0:temp = Coupon_ListView.class;break;
                case 1:temp = Goods_3D_Gallery.class;break;
                case 2:temp = Goods_List.class;break;
                case 3:temp = Goods_Gallery.class;break;
                case 4:temp = Goods_Div_Gallery.class;break;
            }
        }

        return temp;
    }

    /**
     *
     * @param model
     * @return
     */
    public Class<?> getClassByIndex(PageModel model){
        Class<?> temp = null;

        // Ids 6 and 9, and any above 12, have no case and return null.
        if(model.moduleTypeId > 0){
            switch(model.moduleTypeId){
                case 1:temp = LoginActivity.class;break;
                case 2:temp = InfoCenterActivity.class;break;
                case 3:temp = SearchActivity.class;break;
                case 4:temp = SettingsActivity.class;break;
                case 5:temp = AboutComActivity.class;break;
                case 7:temp = BranchActivity.class;break;
                case 8:temp = VoteActivity.class;break;
                case 10:temp = ShoppingCartActivity.class;break;
                case 11:temp = MyFavouritesActivity.class;break;
                case 12:temp = AboutAppActivity.class;break;
            }
        }

        return temp;
    }

    public void initPage(){
        // A negative moduleTypeId matches neither branch and leaves clazz as it was, null on a
        // first call, so the error dialog shows.
        if(model.moduleTypeId == 0){
            clazz = getClassByType(model);
        }else if(model.moduleTypeId > 0){
            clazz = getClassByIndex(model);
        }

        if(clazz != null){
            filter(clazz);
        }else{
            showErrorDialog();
        }
    }

    public void forLogin(){
        if(clazz !=null){
            // Clearing both stacks keeps them aligned before the single new page is added.
            mChilds.clear();
            mMainLayout.removeAllViews();
            // Starts clazz directly, without the login check in filter.
            Intent intent = new Intent(this,clazz);
            intent.putExtra("model",model);
            intent.putExtra("showBackBtn",-1);
            startActivityInLayout(intent,TAB_INDEX);
        }
    }

    private void filter(Class<?> activity){
        //判断是否需要登录，且是否已经登录
        if(!AppContext.getInstance().isLogin()){
            if(activity.getName().equals(InfoCenterActivity.class.getName())){
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("model",model);
                intent.putExtra("showBackBtn",-1);
                startActivityInLayout(intent,TAB_INDEX);
                return;
            }else if(activity.getName().equals(MyFavouritesActivity.class.getName())){
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("model",model);
                intent.putExtra("showBackBtn",-1);
                startActivityInLayout(intent,TAB_INDEX);
                return;
            }else if(activity.getName().equals(ShoppingCartActivity.class.getName())){
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("model",model);
                intent.putExtra("showBackBtn",-1);
                startActivityInLayout(intent,TAB_INDEX);
                return;
            }
        }

        Intent intent = new Intent(this, activity);
        intent.putExtra("model",model);
        // showBackBtn -1 goes to every page started from filter and forLogin.
        intent.putExtra("showBackBtn",-1);
        startActivityInLayout(intent,TAB_INDEX);
    }

    public void showCleanCacheDialog(){
        new CleanCacheDialog(this).show();
    }

    public void showErrorDialog(){
        //出现未知错误，不能展示对应的模块
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.base_activity_page_can_not_show_dialog_message));
        builder.setTitle(getResources().getString(R.string.base_activity_page_can_not_show_dialog_title));
        // The only button just dismisses the dialog, so the group is left with no page.
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
