package cn.alrelio.hushenbao;

import static cn.alrelio.hushenbao.MainScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import cn.alrelio.xmkx.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Sending from the main screen's 发信 tab: 短信, 企信 to numbers and to groups, 美信. */
@RunWith(RobolectricTestRunner.class)
public class SendingTest extends AppTestBase {

	/** Writes the text, 审 and confirms the count dialog; returns that dialog's text. */
	static String audit(PALMainActivity m, String numbers, String text) {
		m.et_phonenumber.setText(numbers);
		m.et_neirong.setText(text);
		return confirm(m, m.img_shen);
	}

	@Test
	public void sendsPhoneSms() throws Exception {
		PALMainActivity m = login(register(newNumber(), PW, "短信人"), PW);
		click(m.Img_ck_dx);
		assertTrue(audit(m, "", "明早八点集合").contains("合计为1条"));
		click(m.img_tijiao);
		waitForToast("亲，请输入手机号码.");
		m.et_phonenumber.setText("13800000001,13800000002");
		click(m.img_tijiao);
		waitForToast("短信发送完毕！");
		ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault())
				.getLastSentMultipartTextMessageParams();
		assertEquals("13800000002", sent.getDestinationAddress());
		assertEquals("明早八点集合", String.join("", sent.getParts()));
	}

	@Test
	public void sendsQixinToNumbersAfterTheAudit() throws Exception {
		String n = qixin(newNumber(), "企信人");
		PALMainActivity m = login(n, PW);
		click(m.Img_ck_qx);
		m.et_phonenumber.setText("13800000003,13800000004");
		m.et_neirong.setText("代开发票");
		assertTrue(dialogText(dialogAfter(() -> click(m.img_shen))).contains("违禁词“发票”"));
		assertTrue(audit(m, "13800000003,13800000004", "周五开会").contains("【q" + n + "】\r\n审核通过。共18字。此次发送计费条数合计为2条"));
		click(m.img_tijiao);
		waitFor(() -> ShadowToast.showedToast("发送成功."));
		assertEquals("1", newmes(n)[3]);
		audit(m, "13800000003,13800000004", "周六加班");
		click(m.img_tijiao);
		waitForToast("余额不足，请充值。");
		assertEquals("1", newmes(n)[3]);
	}
}
