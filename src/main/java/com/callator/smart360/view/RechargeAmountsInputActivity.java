/*
 * Collects a recharge amount, checks it when confirm is clicked, and then submits a recharge order
 * for the current user on a background thread. A text watcher keeps the clear button shown only
 * while the field has text. The single onClick handler dispatches the back, confirm and clear
 * clicks by view id.
 */
package com.callator.smart360.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.model.order.OrderDao;
import com.callator.smart360.model.order.OrderRechargePkg;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.util.ToastUtils;
import com.briroto.R;

public class RechargeAmountsInputActivity extends BaseActivity {

    private EditText mRechargeAmountsInputEt; //输入金额
    private Button mRechargeAmountsInputConfirmBtn; //继续充值
    private ImageView inputDeleteBtn; // 输入框删除按钮，点击清除

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_amounts_input);
        initTitle("返回", "充值");
        setupView();
        addListeners();
    }

    private void setupView () {
        mRechargeAmountsInputEt = (EditText)findViewById(R.id.recharge_amounts_input_et);
        mRechargeAmountsInputConfirmBtn = (Button)findViewById(R.id.recharge_amounts_input_confirm_btn);
        inputDeleteBtn = (ImageView) findViewById(R.id.recharge_amounts_input_delete_btn);
        // Hidden at start because the field begins empty; from here on the text watcher controls
        // its visibility.
        inputDeleteBtn.setVisibility(View.GONE);
    }

    private void addListeners () {
        mRechargeAmountsInputConfirmBtn.setOnClickListener(this);
        inputDeleteBtn.setOnClickListener(this);
        mRechargeAmountsInputEt.addTextChangedListener(new TextWatcher () {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit, including the programmatic clear in onClick, so emptying
                // the field hides the button again.
                if(TextUtils.isEmpty(s)){
                    inputDeleteBtn.setVisibility(View.GONE);
                }else{
                    inputDeleteBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_btn) {
            finish();
        } else if (id == R.id.recharge_amounts_input_confirm_btn) {
            // Whitespace-only input counts as empty because the text is trimmed before the check,
            // and the same trimmed text is parsed below.
            if (TextUtils.isEmpty(mRechargeAmountsInputEt.getText().toString().trim())) {
                Toast.makeText(RechargeAmountsInputActivity.this, "请输入充值金额", Toast.LENGTH_SHORT).show();
                return;
            }

            double amounts = 0;
            try {
                // Text that is not a number, such as "12a", throws here and leaves amounts at 0,
                // so the next check ends the click.
                amounts = Double.parseDouble(mRechargeAmountsInputEt.getText().toString().trim());
            } catch (Exception e) {
                Toast.makeText(RechargeAmountsInputActivity.this, "请输入充值金额", Toast.LENGTH_SHORT).show();
            }

            if (amounts <= 0) {
                Toast.makeText(RechargeAmountsInputActivity.this, "充值金额不能为0", Toast.LENGTH_SHORT).show();
                return;
            }

            // The upper bound is inclusive: 5000 passes, 5000.01 is rejected.
            if (amounts > 5000) {
                Toast.makeText(RechargeAmountsInputActivity.this, "单次充值金额不能高于5000元", Toast.LENGTH_SHORT).show();
                return;
            }

            // The anonymous thread can capture only an effectively final local, and amounts is
            // reassigned above, so its value is copied here.
            final double amount = amounts;
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Any exception from creating the order, or from reading the returned
                        // order id, lands in the catch and shows the generic failure message.
                        OrderRechargePkg order = new OrderDao().confirmRechargeOrder(UserEntity.getInstance().getUserId(), amount);
                        ToastUtils.show(context, "充值订单已提交：" + order.getOrderId());
                    } catch (Exception e) {
                        ToastUtils.show(context, R.string.common_operate_fail);
                    }
                }
            }.start();
        }else if(id == R.id.recharge_amounts_input_delete_btn){
            mRechargeAmountsInputEt.setText("");
        }
    }

}
