/*
 * Runs a numeric keypad lock screen whose behaviour is chosen by an integer "type" read from the
 * launching intent's extras. Digit buttons append to a password-masked field that takes no
 * keyboard input. Once four characters are present, onPasscodeInputed clears the field and runs
 * the branch for the current type: set a new code and confirm it (0), verify and remove it (1),
 * verify and then set a new one (2), or verify to unlock, optionally forwarding to a conversation
 * (3). Success sets RESULT_OK and finishes, while a wrong code goes through onPasscodeError for a
 * toast and a shake.
 */
package com.gb.atnfas.CodesOther;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.NorviLin.Conversation;
import com.NorviLin.HomeActivity;
import com.gb.atnfas.GB;
import com.gb.atnfas.MainActivity2;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class PasscodeLockActivity extends AppBaseActivity
{
	public static final String TAG = "g1";
	/**
	 * Read in type 3: when it equals "pop", a successful unlock also starts HomeActivity before
	 * finishing.
	 */
	public static String IsPassowrd = "null";
	/**
	 * Set to true after a code is confirmed (type 0) or removed (type 1); nothing in this class
	 * sets it back to false.
	 */
	public static boolean unlocked = false;
	//---------------------------------------------------------------------------
	private int type = -1;
	/**
	 * Holds the first entry of the type 0 set-and-confirm flow; null means the next entry is
	 * treated as that first entry.
	 */
	private String oldPasscode = null;
	protected EditText codeField1 = null;
	protected TextView tvMessage = null;

	//---------------------------------------------------------------------------
	private View.OnClickListener btnListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// This listener is registered only on button0 to button9 in onCreate, so one of the
			// branches below assigns num.
			int num = -1;

			int id = v.getId();
			// View ids are resolved by resource name at runtime, so each branch looks the name up
			// again on every click.
			if (id == getResources().getIdentifier("button0", "id", getPackageName())) 
				num = 0;
			else if (id == getResources().getIdentifier("button1", "id", getPackageName())) 
				num = 1;
			else if (id == getResources().getIdentifier("button2", "id", getPackageName())) 
				num = 2;
			else if (id == getResources().getIdentifier("button3", "id", getPackageName())) 
				num = 3;
			else if (id == getResources().getIdentifier("button4", "id", getPackageName())) 
				num = 4;
			else if (id == getResources().getIdentifier("button5", "id", getPackageName())) 
				num = 5;
			else if (id == getResources().getIdentifier("button6", "id", getPackageName())) 
				num = 6;
			else if (id == getResources().getIdentifier("button7", "id", getPackageName())) 
				num = 7;
			else if (id == getResources().getIdentifier("button8", "id", getPackageName())) 
				num = 8;
			else if (id == getResources().getIdentifier("button9", "id", getPackageName())) 
				num = 9;
			//-------------------------------------------
			String str = String.valueOf(num);
			//-------------------------------------------
			if (codeField1.isFocused())
				codeField1.append(str);
		//------------------------------------------
			if (codeField1.getText().toString().length() > 3)
				onPasscodeInputed();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // The layout, like every view and resource below, is found by name through getIdentifier
        // rather than by a generated constant.
        setContentView(getResources().getIdentifier("lock", "layout", getPackageName()));
// Any failure while tinting the status bar is swallowed, so the screen still opens with the
// default bar.
try {
        // FLAG_TRANSLUCENT_STATUS exists from KITKAT (API 19), which matches the @TargetApi(19) on
        // setTranslucentStatus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(GB.getID("barr", "color", this));
        }
    }catch (Exception u)
{

}
		//-------------------------------------------		
		tvMessage = (TextView) this.findViewById(getResources().getIdentifier("tv_message", "id", getPackageName()));
		//-------------------------------------------		
		Bundle bundle = this.getIntent().getExtras();
		// Without extras the message text is left as set by the layout and type stays -1.
		if (bundle != null)
		{
			String strMessage = bundle.getString("message");
			if (strMessage != null)
				tvMessage.setText(strMessage);
			//-------------------------------------------		
			type = bundle.getInt("type", -1);
		}
		//-------------------------------------------		
		codeField1 = (EditText) this.findViewById(getResources().getIdentifier("passcode_1", "id", getPackageName()));
		// setupEditText turns off the soft keyboard, so the digit buttons are the only way to
		// enter a code.
		setupEditText(codeField1);

		//**Buttons Numbers**
		((TextView) findViewById(getResources().getIdentifier("button0", "id", getPackageName()))).setOnClickListener(btnListener);
		((TextView) findViewById(getResources().getIdentifier("button1", "id", getPackageName()))).setOnClickListener(btnListener);
		((TextView) findViewById(getResources().getIdentifier("button2", "id", getPackageName()))).setOnClickListener(btnListener);
		((TextView) findViewById(getResources().getIdentifier("button3", "id", getPackageName()))).setOnClickListener(btnListener);
		((TextView) findViewById(getResources().getIdentifier("button4", "id", getPackageName()))).setOnClickListener(btnListener);
		((TextView) findViewById(getResources().getIdentifier("button5", "id", getPackageName()))).setOnClickListener(btnListener);
		((TextView) findViewById(getResources().getIdentifier("button6", "id", getPackageName()))).setOnClickListener(btnListener);
		((TextView) findViewById(getResources().getIdentifier("button7", "id", getPackageName()))).setOnClickListener(btnListener);
		((TextView) findViewById(getResources().getIdentifier("button8", "id", getPackageName()))).setOnClickListener(btnListener);
		((TextView) findViewById(getResources().getIdentifier("button9", "id", getPackageName()))).setOnClickListener(btnListener);
        overridePendingTransition(getResources().getIdentifier("", "anim", getPackageName()), getResources().getIdentifier("nothing", "anim", getPackageName()));
	}
	/**
	 * Sets or clears only the translucent-status bit and leaves the window's other flags as they
	 * were.
	 */
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	public  int getType()
	{
		return type;
	}
	//---------------------------------------------------------------------------		
	protected void onPasscodeInputed()
	{
		// The entry is read before the field is cleared, so each call handles exactly the four
		// digits just typed.
		String passLock = codeField1.getText().toString();
		codeField1.setText("");
		codeField1.requestFocus();
		//--------------------------------------------------
		switch (type)
		{
		//request a new code, then request again to confirm it
		case 0:
			//-----------------------------------------------------------
			if(oldPasscode==null)
			{	
				// First pass: stores the entry and asks for it again, so the next four digits are
				// compared against it.
				tvMessage.setText(getResources().getIdentifier("reenter_passcode", "string", getPackageName()));
				oldPasscode = passLock;	
			}
				else
				{
					// Example: entering 1234 and then 1234 stores the code and finishes with
					// RESULT_OK. Entering 1234 and then 5678 goes to the else branch below.
					if (passLock.equals(oldPasscode))
					{
						setResult(RESULT_OK);
						AppLockManager.getInstance().getAppLock().setPasscode(passLock);
						finish();
						GB.setBoolL(this, true);
						unlocked = true;
					}
					else
				{
					// Resetting oldPasscode makes the following entry count as a new first entry,
					// not as a second try at confirming.
					oldPasscode = null;
					tvMessage.setText(getResources().getIdentifier("enter_passowrd", "string", getPackageName()));
					onPasscodeError();
				}
				}

			break;
			//request old code, then request for a new code
			case 2:
				//-----------------------------------------------------------
			boolean isPasslockSet = AppLockManager.getInstance().getAppLock().checkPasscode(passLock);
				if (isPasslockSet){
					tvMessage.setText(getResources().getIdentifier("enter_passowrd", "string", getPackageName()));
					type = 0;
				}
				else
						onPasscodeError();
				break;
				//request old code, then turnoff passlock
		case 1:

			boolean isDisable = AppLockManager.getInstance().getAppLock().checkPasscode(passLock);
			if(isDisable) {
				setResult(RESULT_OK);
				// Passing null to setPasscode turns the lock off. GB.setBoolL then records false,
				// where a successful set records true.
				AppLockManager.getInstance().getAppLock().setPasscode(null);
				finish();
				GB.setBoolL(this, false);
				unlocked = true;
			}
			else
			{
				onPasscodeError();
			}
			break;
		// Plain unlock: checks the entry against the stored code.
		case 3:
			//-----------------------------------------------------------
			boolean isCorrect = AppLockManager.getInstance().getAppLock().checkPasscode(passLock);
			if (isCorrect)
			{

				Intent intent = getIntent();
				// If this extra is present but not "open", a correct code does nothing more and
				// the activity stays open with an empty field.
				String msgSelected = intent.getStringExtra("selected_msg");
				if(msgSelected!=null){

					if(msgSelected.equals("open")){
						Intent i=new Intent(PasscodeLockActivity.this,
								Conversation.class);
						Parcelable msg = intent
								.getParcelableExtra(GB.getParcelableExtraKey());
						// The id defaults to 0 when the extra is missing, and it is forwarded
						// unchanged along with the jid and the parcelable.
						long idmsg = intent.getLongExtra(GB.getLongExtraKey(true), 0);
						String myjid = intent.getStringExtra("jid");
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.putExtra("jid", myjid);
						i.putExtra("selected_msg", "open");
						i.putExtra(GB.getParcelableExtraKey(), msg);
						i.putExtra(GB.getLongExtraKey(true), idmsg);
						startActivity(i);
						finish();
					}
				}else {



					if (IsPassowrd.equals("pop")) {
						setResult(RESULT_OK);
						GB.StartActivity(HomeActivity.class, this);
						finish();
					} else {
						setResult(RESULT_OK);
						finish();
					}
				}
			}
			else
			{
				onPasscodeError();
			}
			break;
		}
		
	}
	public static String color()
	{
return(new StringBuilder().append("g")).toString();
	}
	//---------------------------------------------------------------------------
		
	@Override
	public void onBackPressed()
	{

		// In both branches HomeActivity is shown and this screen closes, so leaving by back never
		// unlocks anything.
		if ( MainActivity2.newTaskOnBack )
		{

			Intent intent = new Intent(PasscodeLockActivity.this, HomeActivity.class);
			// CLEAR_TASK only works together with NEW_TASK, and the pair makes HomeActivity the
			// only activity left in the task.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}
		else  {
			finish();
			GB.StartActivity(HomeActivity.class, this);

		}
	}  
	//---------------------------------------------------------------------------
		protected void setupEditText(EditText editText)
		{
		// TYPE_NULL keeps the soft keyboard from appearing, and the transformation method shows
		// dots in place of the digits.
		editText.setInputType(InputType.TYPE_NULL);
		editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}	
	//---------------------------------------------------------------------------
		protected void onPasscodeError()
		{
			// The toast is placed at the bottom centre, raised 30 pixels.
			Toast toast=Toast.makeText(this, GB.getString(this, getResources().getIdentifier("passcode_wrong", "string", getPackageName())), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 30);
            toast.show();
			//-----------------------------------------------------
			// add a bit of shake ;) and clear the field
			Thread t = new Thread()
			{
				@Override
				public void run()
				{
                            Animation shake = AnimationUtils.loadAnimation(PasscodeLockActivity.this, getResources().getIdentifier("shake2", "anim", getPackageName()));
                            findViewById(getResources().getIdentifier("ll_applock", "id", getPackageName())).startAnimation(shake);
					codeField1.setText("");
					codeField1.requestFocus();
				}
			};
			// The Thread is never started; it is only passed as a Runnable, so run() executes on
			// the UI thread where views can be changed.
			runOnUiThread(t);
			
		}	
	//---------------------------------------------------------------------------	
}
