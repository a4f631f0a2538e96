/*
 * Sends HTTP requests with Apache HttpClient and returns the responses as strings or as a raw
 * entity. Each public method first passes the URL through absolute, then runs the request on this
 * instance's own pooled client. The string methods go through requestContent, which checks the
 * status, reads the body and closes the response; httpPost instead hands the unread entity to the
 * caller. check drains any non-2xx response and turns it into an HttpResponseException, so callers
 * get an exception rather than the body of an error page.
 */
package cn.ixritia.mmi.online.framework.net.httpproxy;

import cn.ixritia.mmi.online.framework.net.UrlHold;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求。以/开头的地址是相对UrlHold.ROOT_URL的路径。
 * 返回内容按UTF-8解码(服务器声明了编码时按声明的)；HTTP状态不是2xx时抛出HttpResponseException。
 */
public class HttpProxy {

	/**
	 * Twenty seconds both for connecting and for waiting between data packets, so a slow but
	 * steady download is not cut off.
	 */
	private static final int TIMEOUT = 20 * 1000;

	// http only: the SSL classes of HttpClient 4.5 don't link against the org.apache.http.conn.ssl
	// classes that Android itself carries
	private final CloseableHttpClient client = HttpClients.custom()
			.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory> create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
			.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(TIMEOUT)
					.setSocketTimeout(TIMEOUT).build())
			.build();

	/**
	 * POST，没有请求体，参数都在url里
	 */
	public String httpPostContent(String url) throws ClientProtocolException, IOException {
		// The request has no entity; RetakeActivity relies on this, sending its parameter in the
		// query string.
		return requestContent(new HttpPost(absolute(url)));
	}

	/**
	 * POST表单(application/x-www-form-urlencoded, UTF-8)
	 */
	public String requestReturnContent(List<NameValuePair> form, String url)
			throws ClientProtocolException, IOException {
		HttpPost post = new HttpPost(absolute(url));
		// Encodes the pairs as name=value joined by &, percent-encoded as UTF-8: a=1 and b="x y"
		// become a=1&b=x+y.
		post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
		return requestContent(post);
	}

	public String httpGetReturnContent(String url) throws ClientProtocolException, IOException {
		return requestContent(new HttpGet(absolute(url)));
	}

	/**
	 * POST，返回未读取的内容，供下载文件边读边写；读完或关闭内容流后连接释放
	 */
	public HttpEntity httpPost(String url) throws IOException {
		// Unlike requestContent, nothing is closed here, because closing would discard the body
		// the caller still has to read.
		HttpResponse response = client.execute(new HttpPost(absolute(url)));
		check(response);
		return response.getEntity();
	}

	private String requestContent(HttpUriRequest request) throws IOException {
		CloseableHttpResponse response = client.execute(request);
		try {
			check(response);
			HttpEntity entity = response.getEntity();
			// A response without an entity yields null, not an empty string.
			return entity == null ? null : EntityUtils.toString(entity, "UTF-8");
		} finally {
			// Closing in finally returns the connection to the pool even when check throws or
			// decoding fails.
			response.close();
		}
	}

	private static void check(HttpResponse response) throws HttpResponseException {
		int status = response.getStatusLine().getStatusCode();
		if (status < 200 || status >= 300) {
			// Draining the error body lets the pooled connection be reused; consumeQuietly ignores
			// a null entity and read errors.
			EntityUtils.consumeQuietly(response.getEntity());
			throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
		}
	}

	private static String absolute(String url) {
		// "/user/x.view" becomes ROOT_URL + "/user/x.view"; a URL that starts with a scheme is
		// returned unchanged.
		return url.startsWith("/") ? UrlHold.ROOT_URL + url : url;
	}
}
