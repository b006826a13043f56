/*
 * Login screen that first starts a forced Umeng update check, then restores saved credentials and
 * the service address from the "userinfo" preferences. Login runs a background task that calls the
 * "equLogin" web-service method. A successful XML reply fills the user and unit fields on
 * MyApplication, the checkbox decides whether the credentials are kept, and MainActivity starts.
 * The server-address dialog opens when no address is saved, from the menu-key popup item, or after
 * tapping the left and then the right corner frame, which this activity handles as its own click
 * listener. configStep is the state shared by those tap handlers.
 */
package com.caltario.appcoldchain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.caltario.appcoldchain.util.CheckNet;
import com.caltario.appcoldchain.util.EquUtil;
import com.caltario.appcoldchain.util.MyApplication;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * The activity is itself the click listener for the two corner frames; see onClick for the tap
 * sequence.
 */
public class LoginCopyActivity extends Activity implements View.OnClickListener {
    private EditText user_txt;
    private EditText password_txt;
    private MyApplication myApplication;
    // 记录用户密码
    private SharedPreferences sp = null;
    private CheckBox remember_pwd;
    private RelativeLayout log_progress;
    private boolean menu_display = false;
    private PopupWindow menuWindow;
    private LayoutInflater inflater;
    // 配置按钮x两次，隐藏
    private int configStep = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The update check starts before init; its dialog listener may later finish this activity.
        checkUpdate();  //检查更新
        myApplication = (MyApplication) getApplicationContext();
        init();
    }

    /**
     * Binds the views and registers the two corner frames with this activity, then restores the
     * saved credentials and the service address.
     */
    public void init() {
        user_txt = (EditText) findViewById(R.id.login_user_edit);
        password_txt = (EditText) findViewById(R.id.login_passwd_edit);
        remember_pwd = (CheckBox) findViewById(R.id.remember_pwd);
        log_progress = (RelativeLayout) findViewById(R.id.log_progress);
        log_progress.setVisibility(View.INVISIBLE);
        FrameLayout fly_left = (FrameLayout)findViewById(R.id.fly_set_left); //可设定wsdl
        FrameLayout fly_right = (FrameLayout)findViewById(R.id.fly_set_right); //可设定wsdl
        fly_left.setOnClickListener(this);
        fly_right.setOnClickListener(this);

        // 恢复记住的密码信息
        sp = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Both fields are refilled only when a successful login with the box checked saved
        // remember as true.
        if (sp.getBoolean("remember", false)) {
            user_txt.setText(sp.getString("user", null));
            password_txt.setText(sp.getString("password", null));
            remember_pwd.setChecked(true);
        } else {
            remember_pwd.setChecked(false);
        }

        // wsdl

        if (sp.getString("wsdl", null) == null
                || "".equals(sp.getString("wsdl", null))) {
            // With no address saved, or an empty one, the dialog opens at once; otherwise the
            // saved value goes into MyApplication.
            inputTitleDialog();
        } else {
            myApplication.setWsdl(sp.getString("wsdl", null));
        }

    }

    public void userNameCleanOnClick(View v) {
        user_txt.setText("");
    }

    public void pswCleanOnClick(View v) {
        password_txt.setText("");
    }

    /**
     * Uses configStep, which onClick also uses: once config2OnClick or a left-frame tap sets it to
     * 1, this opens the dialog. Unlike onClick, it leaves configStep at 1.
     */
    public void configOnClick(View v) {
        if (configStep == 1) {
            inputTitleDialog();
        }

    }

    public void config2OnClick(View v) {
        configStep = 1;
    }

    public void iniconfigOnClick(View v) {
        configStep = 0;
    }

    public void loginOnClick(View v) {

        // A null or empty address both count as unset and open the dialog instead of logging in.
        if (myApplication.getWsdl() == null || "".equals(myApplication.getWsdl())) {
            inputTitleDialog();
        } else {
            // beforlogin() returns the first failure message, or an empty string when every check
            // passes.
            String msg = beforlogin();

            if (msg != null && !"".equals(msg)) {
                Toast toast = Toast.makeText(this.getBaseContext(), msg,
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
            } else {
                // 执行检验和登陆任务
                LoginTask task = new LoginTask();
                // A new task is created for each attempt because an AsyncTask instance can execute
                // only once; the texts are read on the UI thread and arrive as params[0] and
                // params[1].
                task.execute(new String[]{user_txt.getText().toString(),
                        password_txt.getText().toString()});
            }

        }

    }

    /*
     * 登陆前的检查，判断网络，判断输入合法性
     */

    public String beforlogin() {
        // Checks run in order and stop at the first failure: network, user name, password. Only an
        // exactly empty string fails.
        if (!CheckNet.checkNet(this)) {
            return "网络不通，请检查";
        } else if ("".equals(user_txt.getText().toString())) {
            return "请输入用户名";
        } else if ("".equals(password_txt.getText().toString())) {
            return "请输入密码";
        } else {
            return "";
        }
    }

    /*
     * 以用户名和密码为参数，判断是否可以登陆
     *
     * @param username 用户名
     *
     * @param password 密码
     */

    public String beforlogin(String username, String password) {
        // 调用的接口函数
        String method = "equLogin";
        String returnstr;
        // 设置参数
        Map<String, Object> rpc = new HashMap<String, Object>();
        // Runs on the background thread from doInBackground; these keys are the request parameters
        // of the equLogin call.
        rpc.put("Userno", username);
        rpc.put("Password", password);

        try {

            // The first property of the result is the reply. Any exception from the call or from
            // reading it becomes the connection message in the catch below.
            String xmlstr = EquUtil.getWebServiceResult(
                    myApplication.getWsdl(), method, rpc).getProperty(0).toString();
            Log.d("caltario", "3");

            if (xmlstr == null) {
                returnstr = "接口不通，请检查";
            } else if ("0".equals(xmlstr)) {
                returnstr = "用户名或密码不正确，请检查";
            } else {
                // A reply that does not parse into user data is reported as bad credentials.
                boolean issetxml = SetXmlInfo(xmlstr);
                if (issetxml) {
                    returnstr = "";
                } else {
                    returnstr = "用户名或密码不正确，请检查";
                }
            }
        } catch (Exception e) {
            returnstr = "接口不通，请检查";
            Log.d("caltario", "登陆，错误内容：" + e.getMessage());
        }

        // The empty string is the success signal onPostExecute tests for.
        return returnstr;
    }

    /*
     * 解析登陆返回的xml串
     *
     * @param xmlstr xml串
     *
     * @return 返回解析是否成功
     */

    public boolean SetXmlInfo(String xmlstr) {
        // Fills MyApplication from the personid, username, unitrid and unitname children of the
        // root. A missing element makes element() return null and getText throw, giving false;
        // fields set before that failure stay set.
        try {
            Document document = DocumentHelper.parseText(xmlstr);
            Element el = document.getRootElement();

            // 设置全局变量数据
            myApplication.setUserid(el.element("personid").getText());
            myApplication.setUsername(el.element("username").getText());
            myApplication.setUnitid(el.element("unitrid").getText());
            myApplication.setUnitname(el.element("unitname").getText());

            return true;

        } catch (Exception e) {
            Log.d("caltario", "登陆解析xml出错，错误内容：" + e.getMessage());

        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles a bottom popup whose item opens the address dialog; returning false
        // here skips super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (!menu_display) {
                // 获取LayoutInflater对象
                inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.menu_wsdl, null);
                // 创建PopupWindow对象，其中：
                // 第一个参数是用于PopupWindow中的View，第二个参数是PopupWindow的宽度，
                // 第三个参数是PopupWindow的高度
                menuWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                // 设置PopupWindow显示的位置，参数依次是参照View，对齐方式，x轴的偏移量，y轴的偏移量
                menuWindow.showAtLocation(
                        (View) this.findViewById(R.id.loginpage),

                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                // 获取并设置PopupWindow的View中按钮的事件

                LinearLayout menu_config = (LinearLayout) layout
                        .findViewById(R.id.menu_wsdlconfig);
                menu_config.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        inputTitleDialog();
                        menuWindow.dismiss();
                        menu_display = false;
                    }
                });
                menu_display = true;
            } else {
                menuWindow.dismiss();
                menu_display = false;

            }
            return false;

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and update views; doInBackground only
     * performs the network call through beforlogin(username, password).
     */
    private class LoginTask extends AsyncTask<String, Integer, String> {
        // 执行登陆操作和界面动画
        @Override
        protected void onPreExecute() {
            // 隐藏键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard before the progress overlay appears over the form.
            imm.hideSoftInputFromWindow(password_txt.getWindowToken(), 0); // 强制隐藏键盘

            log_progress.setVisibility(View.VISIBLE);
            Log.d("caltario", "1");
        }

        // 异步登陆操作
        @Override
        protected String doInBackground(String... params) {
            Log.d("caltario", "2");
            return beforlogin(params[0], params[1]);

        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Empty result means success; any other string is shown as a top toast.
                if ("".equals(result)) {
                    Log.d("caltario", "4");
                    // 存储用户名和密码
                    boolean remember = remember_pwd.isChecked();
                    SharedPreferences.Editor editor = sp.edit();
                    if (remember) {
                        editor.putString("user", user_txt.getText().toString());
                        editor.putString("password", password_txt.getText()
                                .toString());
                        editor.putBoolean("remember", true);
                    } else {
                        // Putting null removes the stored user and password, and the fields are
                        // emptied when the box is unchecked.
                        editor.putString("user", null);
                        editor.putString("password", null);
                        editor.putBoolean("remember", false);
                        user_txt.setText("");
                        password_txt.setText("");
                    }

                    // commit writes synchronously, so the preferences are stored before
                    // MainActivity starts.
                    editor.commit();

                    // 跳转到主界面
                    Intent intent = new Intent();
                    intent.setClass(LoginCopyActivity.this, MainActivity.class);
                    startActivity(intent);
                    Log.d("caltario", "5");
                } else {

                    Toast toast = Toast.makeText(LoginCopyActivity.this.getBaseContext(),
                            result, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();

                }

            } catch (Exception e) {
                Log.d("caltario", "更新UI线程出错，错误内容：" + e.getMessage());
                return;
            } finally {
                // The overlay is hidden on every path, including the caught exception that returns
                // early.
                log_progress.setVisibility(View.INVISIBLE);
            }
        }
    }

    // 对话框设置wsdl
    private void inputTitleDialog() {
        // Prefilled with the current address. Only the confirm button stores it, into
        // MyApplication and the "wsdl" preference; an empty entry is stored too and triggers the
        // prompt again at the next init.
        final EditText inputServer = new EditText(this);
        inputServer.setFocusable(true);
        inputServer.setText(myApplication.getWsdl());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("输入服务器地址").setView(inputServer)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        myApplication.setWsdl(inputServer.getText().toString());
                        // 存储服务地址
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("wsdl", inputServer.getText().toString());
                        editor.commit();

                    }
                });
        builder.setNegativeButton("取消", null);
        builder.show();

    }

    // 检查更新
    private void checkUpdate() {
        // forceUpdate starts the Umeng update check. The listener finishes this activity only when
        // the update dialog reports status 6 and ignores every other status.
        UmengUpdateAgent.forceUpdate(this);
        // 更新提示窗被点击的响应事件监听器
        UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
            @Override
            public void onClick(int status) {
                switch (status) {
                    case 6:
                        finish();
                        break;
                }
            }
        });
    }

    // 先点左侧再点右侧，弹出服务器地址设置
    @Override
    public void onClick(View v) {
        // Two-tap sequence: the left frame arms configStep, and the right frame opens the dialog
        // only when it is armed, then disarms it. Tapping right alone, or right before left, does
        // nothing; tapping left twice still arms it only once.
        switch (v.getId()) {
            case R.id.fly_set_left:
                configStep = 1;
                break;
            case R.id.fly_set_right:
                if (configStep == 1) {
                    inputTitleDialog();
                    configStep = 0;
                }

                break;

        }
    }

    public class userWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable str) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            ImageView imageView = (ImageView) findViewById(R.id.username_clean);
            // Shows the clear icon when text is being inserted (after > 0) or the edit begins
            // after the first character (start > 0). Deleting the only character has start 0 and
            // after 0 and hides it; deleting the last character of "ab" has start 1 and keeps it.
            if (after > 0 || start > 0) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {

        }

    }

    public class passwrodWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable str) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            ImageView imageView = (ImageView) findViewById(R.id.psw_clean);
            // Applies the same start/after rule to the password clear icon.
            if (after > 0 || start > 0) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
        }

    }
}
