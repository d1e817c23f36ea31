/*
 * Permission prompt that shows a message and a tappable label that opens this app's system
 * settings page. The superclass constructor inflates the permission layout first, so the private
 * init here can find the link view and attach its click handler. setData then fills or hides the
 * message and the label from a Bundle. No timeout is applied, so the prompt stays visible until
 * other code hides it.
 */
package com.elnotra.plugin.videoplayer.doorbell.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elnotra.plugin.videoplayer.R;

/**
 * Permission Template View which has {@link TextView}s.
 * One pops up message and message link into settings.
 */
public class PermissionView extends MessageView {
    /**
     * Bundle key for the settings link's label. A missing or empty value hides the link.
     */
    public static final String KEY_MESSAGE_LINK_LABEL = "permission_link_label";
    private TextView mSettingsScreenLink;

    public PermissionView(Context context) {
        super(context);
        init();
    }

    public PermissionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PermissionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PermissionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * This is separate from the superclass's private init, which has already inflated the layout
     * by the time this runs.
     */
    private void init() {
        mSettingsScreenLink = (TextView) findViewById(R.id.link);
        mSettingsScreenLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = getContext();
                if (null == context) {
                    return;
                }
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The package: scheme selects this app's own details page. For example, package
                // name a.b gives package:a.b.
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                // NEW_TASK is needed because the view's context need not be an Activity.
                // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back
                // stack and the recent tasks.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(intent);
            }
        });
    }

    private void setLink(String link) {
        if (!TextUtils.isEmpty(link)) {
            mSettingsScreenLink.setText(link);
            mSettingsScreenLink.setVisibility(VISIBLE);
        } else {
            mSettingsScreenLink.setVisibility(GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.doorbell_permission_layout;
    }

    @Override
    public void setData(Bundle data) {
        if (null == data) {
            return;
        }
        setMessage(data.getString(KEY_MESSAGE_TEXT));
        setLink(data.getString(KEY_MESSAGE_LINK_LABEL));
    }
}
