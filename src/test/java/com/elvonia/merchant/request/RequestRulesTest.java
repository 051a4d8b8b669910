/*
 * Pins the request rules: DomainManager's URL signing, the parameter setters' filtering in the GET
 * and POST base requests, and each account request's checkParam message. A refused request fails
 * through its listener without being sent.
 */
package com.elvonia.merchant.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.elvonia.merchant.AppTestCase;
import com.elvonia.merchant.common.DomainManager;
import com.elvonia.merchant.data.BoundStatus;
import com.elvonia.network.BaseRequest;
import com.elvonia.network.HttpService;
import com.elvonia.network.IRequestListener;
import com.elvonia.network.LKJsonRequest;

import org.json.JSONObject;
import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

/** Rules every request rests on: signing, parameter filtering and the account requests' checks. */
public class RequestRulesTest extends AppTestCase {

	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		// BigInteger drops leading zero bytes, so %032x pads the digest back to 32 hex digits.
		return String.format("%032x", new BigInteger(1, d));
	}

	@Test
	public void signsSortedValuesThenSecretAndDropsMalformedPairs() throws Exception {
		DomainManager.instance().setSecret("s3cr3t");
		// The query mixes a normal pair, an empty value (k), an encoded value (x) and a key
		// without '=' (y).
		Uri u = Uri.parse(DomainManager.instance().encryptUrl("http://h/p?b=2&k=&x=a%3Db%26c&a=1&y"));
		// y is dropped, k is kept with its empty value, and appid and time are added. The names
		// come out sorted, with sign last.
		assertEquals(Arrays.asList("a", "appid", "b", "k", "time", "x", "sign"), new ArrayList<>(u.getQueryParameterNames()));
		assertEquals("a=b&c", u.getQueryParameter("x"));
		// The signature is the MD5 of the values in key order, then the secret. For a=1, appid,
		// b=2, k="", time and x="a=b&c", the input is "1"+appid+"2"+time+"a=b&c"+"s3cr3t". The
		// empty k adds nothing, and x is signed decoded.
		String expected = md5("1" + u.getQueryParameter("appid") + "2" + u.getQueryParameter("time") + "a=b&c" + "s3cr3t");
		assertEquals(expected, u.getQueryParameter("sign"));
		// Signing changes only the query, never the scheme, host or path.
		assertEquals("http://h/p", u.buildUpon().clearQuery().build().toString());
	}

	@Test
	public void paramSettersDropPairsWithoutKeyOrValue() throws Exception {
		// The anonymous subclass sets the protected url in an initializer and exposes url and
		// jsonObj for the asserts.
		var get = new BaseJsonGetRequest(app) {
			{
				url = "http://h/p";
			}

			String url() {
				return url;
			}

			JSONObject body() {
				return jsonObj;
			}
		};
		// Pairs with an empty value, an empty key, a missing value or a null value are dropped. "x
		// y" is encoded as %20 in the URL and kept raw in the JSON body.
		get.setParam(new String[][] { { "a", "1" }, { "b", "" }, { "", "2" }, { "c" }, { "d", null }, { "e", "x y" } });
		assertEquals("http://h/p?a=1&e=x%20y", get.url());
		assertEquals("{\"a\":\"1\",\"e\":\"x y\"}", get.body().toString());
		var get2 = new BaseJsonGetRequest(app) {
			{
				url = "http://h/p";
				// In string form, b= (empty value), c=x=y (a second '=') and =z (empty key) are
				// dropped.
				setParam("a=1&b=&c=x=y&=z&d=2");
			}

			String url() {
				return url;
			}
		};
		assertEquals("http://h/p?a=1&d=2", get2.url());

		var post = new BaseJsonPostRequest(app) {
			JSONObject body() {
				return jsonObj;
			}
		};
		post.setPostParam(new String[][] { { "a", "1" }, { "b", "" }, { "", "2" }, { "c" } });
		assertEquals("{\"a\":\"1\"}", post.body().toString());
		// The second call replaces the body rather than adding to it, so "a" is gone. Null and
		// empty values are dropped, and numbers keep their JSON type.
		post.setPostParam(new Object[][] { { "n", 3 }, { "z", null }, { "e", "" }, { "f", 1.5 }, { "s", "x" } });
		assertEquals("{\"n\":3,\"f\":1.5,\"s\":\"x\"}", post.body().toString());
	}

	private void refused(LKJsonRequest r, String message) {
		// A refused check returns false and shows the given message as a toast.
		assertFalse(r.checkParam());
		assertEquals(message, lastToast());
	}

	@Test
	public void accountRequestsRefuseMissingValues() throws Exception {
		RequestLogin.Input login = RequestLogin.getRawInput();
		login.mPassword = PASSWORD;
		// Login checks phone before password.
		refused(new RequestLogin(login, app, BoundStatus.class), "请求参数：phone 值不能为空");
		login.mPhone = PHONE;
		login.mPassword = "";
		refused(new RequestLogin(login, app, BoundStatus.class), "请求参数：password 值不能为空");
		login.mPassword = PASSWORD;
		assertTrue(new RequestLogin(login, app, BoundStatus.class).checkParam());

		RequestVerifyCode.Input verify = RequestVerifyCode.getRawInput();
		verify.mPhone = "";
		refused(new RequestVerifyCode(verify, app, null), "请求参数：phone 值不能为空");

		RequestCheckCode.Input check = RequestCheckCode.getRawInput();
		check.mVerificationCode = "123456";
		refused(new RequestCheckCode(check, app, null), "请求参数：phone 值不能为空");
		check.mPhone = PHONE;
		check.mVerificationCode = null;
		refused(new RequestCheckCode(check, app, null), "请求参数：verificationCode 值不能为空");

		RequestRegistMerchant.Input regist = RequestRegistMerchant.getRawInput();
		regist.mPhone = PHONE;
		regist.mPassword = PASSWORD;
		refused(new RequestRegistMerchant(regist, app, null), "请求参数：verificationCode 值不能为空");
		regist.mCode = "123456";
		regist.mPassword = null;
		refused(new RequestRegistMerchant(regist, app, null), "请求参数：password 值不能为空");

		// The raw reset input has no password, so checkParam refuses it.
		refused(new RequestResetPwd(RequestResetPwd.getRawInput(), app, null), "请求参数：password 值不能为空");

		RequestUpdatePwd.Input update = RequestUpdatePwd.getRawInput();
		update.mPassword = PASSWORD;
		// RequestUpdatePwd's messages use an ASCII colon and a different wording from the others.
		refused(new RequestUpdatePwd(update, app, null), "请求参数:oldPassword 不能为空");
		update.mOldPassword = PASSWORD;
		update.mPassword = null;
		refused(new RequestUpdatePwd(update, app, null), "请求参数:password 不能为空");

		RequestInitUserInfo.Input info = RequestInitUserInfo.getRawInput();
		info.mIdNum = "310101199001011234";
		refused(new RequestInitUserInfo(info, app, null), "请求参数：name 值不能为空");
		info.mName = "李四";
		info.mIdNum = null;
		refused(new RequestInitUserInfo(info, app, null), "请求参数：idCardNo 值不能为空");

		// a refused request is never sent; its listener hears -1 at once
		String[] heard = new String[1];
		HttpService.instance().sendJsonRequest(new RequestResetPwd(RequestResetPwd.getRawInput(), app, null),
				new IRequestListener<Object>() {
					public void onSucceed(BaseRequest request, Object response) {
					}

					public void onFailed(BaseRequest request, int errCode, String error) {
						heard[0] = errCode + " " + error;
					}
				});
		// The listener ran during sendJsonRequest itself, since heard is read without waiting. The
		// code is -1 with a fixed message.
		assertEquals("-1 参数错误，网络请求已取消!", heard[0]);
	}
}
