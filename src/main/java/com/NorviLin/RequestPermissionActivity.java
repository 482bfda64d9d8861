/*
 * Callers start it for a result with an array of permission names. onCreate finishes at once with
 * RESULT_OK when no array is given or all permissions are already held. Otherwise it builds a
 * centered layout of an optional image, a message and an OK button, with RESULT_CANCELED as the
 * default result. The button asks the system for the permissions, and the answer either finishes
 * with RESULT_OK or switches the screen to its denial state, where the next tap just finishes.
 */
package com.NorviLin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Explains why the app needs the permissions in extra "permissions" (image "drawable_id", text
 * "message_id"), then asks for them. RESULT_OK when all are granted; when refused it shows
 * "perm_denial_message_id" and ends with RESULT_CANCELED on the next tap.
 */
public class RequestPermissionActivity extends Activity {
    private static final String[] STORAGE_PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final int STORAGE_REQUEST = 151;
    private TextView messageView;
    private String[] permissions;
    private boolean denied;

    /**
     * Always asks for the two storage permissions, and the caller receives the answer in
     * onActivityResult under request code 151; no drawable_id extra is set, so the screen shows no
     * image.
     */
    public static void requestPermission(Activity activity, int messageId, int denialMessageId) {
        activity.startActivityForResult(new Intent(activity, RequestPermissionActivity.class)
                .putExtra("permissions", STORAGE_PERMISSIONS).putExtra("message_id", messageId).putExtra("perm_denial_message_id", denialMessageId), STORAGE_REQUEST);
    }

    public static void requestStoragePermission(Activity activity, int messageId, int denialMessageId) {
        requestPermission(activity, messageId, denialMessageId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra("permissions");
        if (permissions == null || granted(permissions)) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int drawableId = getIntent().getIntExtra("drawable_id", 0);
        if (drawableId != 0) {
            ImageView image = new ImageView(this);
            image.setImageResource(drawableId);
            layout.addView(image);
        }
        messageView = new TextView(this);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText(getIntent().getIntExtra("message_id", 0));
        layout.addView(messageView);
        Button button = new Button(this);
        button.setText(android.R.string.ok);
        button.setOnClickListener(v -> {
            if (denied) {
                finish();
            } else {
                ActivityCompat.requestPermissions(this, permissions, 0);
            }
        });
        layout.addView(button);
        setContentView(layout);
        // Set after the layout is built, so a back press or any other exit reports a refusal
        // unless a full grant later replaces it.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requested, int[] results) {
        // Every requested name is checked against what is actually held, rather than reading the
        // results array, so a partial grant still counts as refused.
        if (granted(permissions)) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        // From now on the button no longer asks again; its next tap ends the activity with the
        // RESULT_CANCELED set in onCreate.
        denied = true;
        messageView.setText(getIntent().getIntExtra("perm_denial_message_id", 0));
    }

    private boolean granted(String[] names) {
        for (String name : names) {
            if (ContextCompat.checkSelfPermission(this, name) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
