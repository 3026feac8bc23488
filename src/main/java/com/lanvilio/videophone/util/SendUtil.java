/*
 * Sends files and mail through other apps. shareZip offers a zip stream in the system chooser.
 * emailZip fills an ACTION_SEND intent from an EmailInfo and routes it to the apps that handle
 * mailto: a single match is started directly, and no match shows a toast and reports failure. When
 * several mail apps match, showActivityChooserDailog lists them through ActivityChooserAdapter in
 * a custom dialog. That dialog is kept in the static dialog field while it is shown and cleared
 * when an item is picked or the dialog is dismissed.
 */
package com.lanvilio.videophone.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvilio.base.util.AppUtil;
import com.lanvilio.base.view.ToastWindow;
import com.lanvilio.videophone.R;

import java.io.File;
import java.util.List;

public class SendUtil {

    /**
     * Holds the Activity's dialog until it is dismissed, by an item pick or by cancelling.
     */
    private static AlertDialog dialog;

    /**
     * 分享压缩包
     *
     * @param shareTitle 分享的标题
     * @param subject    分享的主题
     * @param content    分享的内容
     * @param filePath   分享文件的路径
     * @param context    Context
     * @return 分享成功返回true
     */
    public static boolean shareZip(String shareTitle, String subject, String content,
                                   String filePath, Context context) {
        // Returns false only when the path is missing or is not a regular file. True means the
        // chooser was started, not that anything was sent.
        boolean share = true;
        Intent intent = new Intent(Intent.ACTION_SEND);
        File file = new File(filePath);
        if (!file.exists() || !file.isFile()) {
            share = false;
        } else {
            // From Android 7 the zip is shared through the app's file provider, as a file uri is
            // refused there. The chooser uses shareTitle as its title.
            intent.putExtra(Intent.EXTRA_STREAM, AppUtil.getShareUri(context, file));
            intent.setType("application/zip");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, content);
            // The flags go on the shared intent, and the read grant is for the zip's stream uri.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION); // 设置intent的启动模式
            context.startActivity(Intent.createChooser(intent, shareTitle));
        }

        return share;
    }

    /**
     * 发邮件压缩包
     *
     * @param emailInfo emailInfo
     * @param activity  需要发邮件的Activity
     * @return 分享成功返回true
     */
    public static boolean emailZip(final Activity activity, final EmailInfo emailInfo) {
        boolean share;
        // A null info or null recipient array fails at once, without looking for mail apps.
        if (emailInfo == null || emailInfo.getReciver() == null) {
            share = false;
        } else {
            share = true;
            // 需要发邮件的文件
            final Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
            // myIntent serves as a template: each launch copies it and sets a component, so the
            // template itself is never started.
            myIntent
                    .putExtra(android.content.Intent.EXTRA_EMAIL, emailInfo.getReciver());
            myIntent
                    .putExtra(android.content.Intent.EXTRA_CC, emailInfo.getCc());
            myIntent
                    .putExtra(android.content.Intent.EXTRA_SUBJECT, emailInfo.getSbuject());
            myIntent
                    .putExtra(android.content.Intent.EXTRA_TEXT, emailInfo.getBodyContent());
            // The attachment and its read grant are added only when an accessory uri is set.
            if (emailInfo.getAccessory() != null) {
                myIntent.putExtra(Intent.EXTRA_STREAM, emailInfo.getAccessory());
                myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            myIntent
                    .setType(emailInfo.getType());
            // Candidates are the apps that resolve a mailto SENDTO intent, not the result of a
            // query on myIntent.
            List<ResolveInfo> emailActivitys = SendUtil.getEmailActivitys(activity);
            // With no mail app, a ToastWindow with the unable-to-open-email text is shown and
            // false is returned.
            if (emailActivitys == null || emailActivitys.size() == 0) {
                new ToastWindow(activity, R.string.unable_open_email,
                        1000L, 0).show();
                share = false;
            } else if (emailActivitys.size() == 1) {

                // A single app is launched directly without a dialog; true is returned whether or
                // not the user actually sends.
                ResolveInfo resolveInfo = emailActivitys.get(0);
                ComponentName componentName = new ComponentName(
                        resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name);
                Intent intent = new Intent(myIntent);
                intent.setComponent(componentName);
                activity.startActivity(intent);
            } else {
                // The returned dialog is stored so the item listener can dismiss it. It is already
                // showing when assigned, because builder.show() runs inside the helper.
                dialog = showActivityChooserDailog(activity, R.string.select_email_app,
                        emailActivitys,
                        new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                // The dialog is dismissed and the field cleared before the launch,
                                // so the stored dialog never outlives the pick.
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                // The item is read back from the adapter, which returns the
                                // ResolveInfo at that position.
                                ResolveInfo info = (ResolveInfo) parent.getAdapter()
                                        .getItem(position);
                                ComponentName componentName = new ComponentName(
                                        info.activityInfo.packageName,
                                        info.activityInfo.name);
                                Intent intent = new Intent(myIntent);
                                intent.setComponent(componentName);
                                activity.startActivity(intent);
                            }
                        });
                // Covers cancelling by back press or an outside touch. The identity check keeps a
                // later call's dialog stored if this older one is dismissed after being replaced.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dismissed) {
                        if (dialog == dismissed) {
                            dialog = null;
                        }
                    }
                });
            }
        }
        return share;
    }

    /**
     * 获取邮件类型应用列表
     *
     * @param activity activity
     * @return List
     */
    public static List<ResolveInfo> getEmailActivitys(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:contact@mail.example"));
        // Flags 0 returns all matching activities, not only those in the default category.
        return activity.getPackageManager().queryIntentActivities(intent, 0);
    }

    public static AlertDialog showActivityChooserDailog(Activity activity, int titleResId,
                                                        List<ResolveInfo> resolveInfoList,
                                                        AdapterView.OnItemClickListener onItemClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent, so the root's layout params are not applied; the list and
        // title views are looked up in this layout.
        View layout = inflater.inflate(R.layout.choose_activity_dailog, null);

        ListView activityList = (ListView) layout.findViewById(R.id.activity_list);
        TextView title = (TextView) layout.findViewById(R.id.title);
        title.setText(activity.getResources().getString(
                titleResId));

        activityList.setOnItemClickListener(onItemClickListener);

        final ActivityChooserAdapter activityChooserAdapter = new ActivityChooserAdapter(
                resolveInfoList, activity);
        activityList.setAdapter(activityChooserAdapter);
        builder.setView(layout);
        // show() both creates and displays the dialog. It is made cancelable afterwards and
        // returned so the caller can dismiss it.
        AlertDialog dialog = builder.show();
        dialog.setCancelable(true);
        return dialog;
    }

    public static class ActivityChooserAdapter extends BaseAdapter {

        private List<ResolveInfo> resolveInfos;
        private Context mContext;

        public ActivityChooserAdapter(List<ResolveInfo> resolveInfos, Context context) {
            this.resolveInfos = resolveInfos;
            mContext = context;
        }

        @Override
        public int getCount() {
            // A null list shows as an empty list.
            if (resolveInfos != null)
                return resolveInfos.size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return resolveInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item = convertView;
            // A recycled convertView is reused when given; otherwise a row is inflated against
            // parent without being attached to it.
            if (item == null) {
                item = LayoutInflater.from(mContext).inflate(R.layout.activity_list_item,
                        parent, false);
            }

            // Icon and label are loaded from the package manager on every bind, with no caching.
            PackageManager packageManager = mContext.getPackageManager();

            ImageView imageView = (ImageView) item.findViewById(R.id.icon);
            ResolveInfo resolveInfo = (ResolveInfo) getItem(position);
            imageView.setImageDrawable(resolveInfo.loadIcon(packageManager));

            TextView textView = (TextView) item.findViewById(R.id.text1);
            textView.setText(resolveInfo.loadLabel(packageManager));
            return item;
        }

    }

    /**
     * Holder read by emailZip. Recipients and cc are address arrays for EXTRA_EMAIL and EXTRA_CC,
     * subject and body are text, the attachment is an optional uri, and type is the MIME type.
     */
    public static class EmailInfo {
        private String[] reciver; // 收件人
        private String sbuject; // 主题
        private String[] cc; // 抄送人名单
        private String bodyContent; // 邮件内容
        private Uri accessory; // 邮件附件
        /**
         * Default MIME type for a mail message; setType replaces what emailZip puts on the intent.
         */
        private String type = "message/rfc822";

        public String[] getReciver() {
            return reciver;
        }

        public void setReciver(String[] reciver) {
            this.reciver = reciver;
        }

        public String getSbuject() {
            return sbuject;
        }

        public void setSbuject(String sbuject) {
            this.sbuject = sbuject;
        }

        public String[] getCc() {
            return cc;
        }

        public void setCc(String[] cc) {
            this.cc = cc;
        }

        public String getBodyContent() {
            return bodyContent;
        }

        public void setBodyContent(String bodyContent) {
            this.bodyContent = bodyContent;
        }

        public Uri getAccessory() {
            return accessory;
        }

        public void setAccessory(Uri accessory) {
            this.accessory = accessory;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
