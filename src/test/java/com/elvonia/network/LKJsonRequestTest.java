/*
 * Serves canned answers from a loopback HttpServer to check which LKJsonRequest callback runs and
 * what it receives. Each send() registers a status and body under a new path, builds a bare
 * LKJsonRequest for it and waits for its listener. Broadcasts sent by the app are checked to see
 * that only HTTP 401 sends the token-invalid one.
 */
package com.elvonia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.elvonia.merchant.AppTestCase;
import com.elvonia.merchant.data.HttpCode;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** LKJsonRequest: the body's code and desc and the HTTP status decide which callback runs. */
public class LKJsonRequestTest extends AppTestCase {
	/** path to {HTTP status, body} */
	private final Map<String, Object[]> answers = new HashMap<String, Object[]>();
	private HttpServer http;

	@Before
	public void startHttp() throws Exception {
		// Port 0 takes any free port; backlog 0 uses the system default.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", ex -> {
			Object[] a = answers.get(ex.getRequestURI().getPath());
			byte[] b = ((String) a[1]).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders((Integer) a[0], b.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(b);
			}
		});
		http.start();
	}

	@After
	public void stopHttp() {
		http.stop(0);
	}

	/** Answers the typed reply, or "code message" of a failure. */
	private Object send(int status, String body) throws Exception {
		// answers grows by one per call, so each send gets its own path: /0, /1 and so on.
		String path = "/" + answers.size();
		answers.put(path, new Object[] { status, body });
		LKJsonRequest r = new LKJsonRequest(app);
		r.url = "http://127.0.0.1:" + http.getAddress().getPort() + path;
		// A success is parsed into HttpCode and handed to onSucceed.
		r.setOutClass(HttpCode.class);
		Object[] heard = new Object[1];
		HttpService.instance().sendJsonRequest(r, new IRequestListener<Object>() {
			public void onSucceed(BaseRequest request, Object response) {
				heard[0] = response;
			}

			public void onFailed(BaseRequest request, int errCode, String error) {
				heard[0] = errCode + " " + error;
			}
		});
		// The callback arrives asynchronously, so the reply is polled for.
		waitFor(() -> heard[0] != null);
		return heard[0];
	}

	@Test
	public void codeDescAndHttpStatusDecideTheCallback() throws Exception {
		HttpCode ok = (HttpCode) send(200, "{\"code\":200,\"desc\":\"已保存\"}");
		assertEquals("已保存", ok.mDescription);
		// HTTP 200 with a body code other than 200 fails with that code and desc.
		assertEquals("400 原密码错误", send(200, "{\"code\":400,\"desc\":\"原密码错误\"}"));
		// Without a desc, the failure carries a fixed message.
		assertEquals("500 服务器返回数据错误", send(200, "{\"code\":500}"));
		// A missing code reads as 0.
		assertEquals("0 无结果", send(200, "{\"desc\":\"无结果\"}"));
		assertTrue(send(403, "{}").toString().startsWith("403 抱歉您的店铺异常"));
		// No broadcast has been sent by any answer so far, the 403 included.
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

		assertTrue(send(401, "{\"code\":401}").toString().startsWith("401 "));
		// Only HTTP 401 sends the token-invalid broadcast.
		assertEquals(HttpService.BROADCAST_TOKEN_INVALID, shadowOf(app).getBroadcastIntents().get(0).getAction());
	}
}
