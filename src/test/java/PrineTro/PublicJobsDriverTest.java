/*
 * Runs the public-jobs driver's list, detail, caching and refusal behaviour against a local HTTP
 * server, which the driver reaches as the JVM's HTTP proxy. Each test instance is the owner of its
 * own driver; onResponse queues each document with the thread that delivered it, and answer()
 * requests a path and then waits on that queue. Telling the delivering thread from the test thread
 * separates cache hits, answered inside request, from fetches, answered on another thread. Waiting
 * for each fetch thread to end matters because the driver refuses a new request while one is still
 * fetching.
 */
package PrineTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.XMLConstants;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpServer;

import JPICSDK.JpicDocument;
import JPICSDK.PrineTroOwnerInterface;
import site.PublicJobsSite;

/**
 * The driver's jobs against the stand-in site, which it reaches through the JVM's proxy settings.
 */
public class PublicJobsDriverTest implements PrineTroOwnerInterface {

	/**
	 * thread is whichever thread called onResponse, so a test can tell a cache hit (the test
	 * thread itself) from a fetch.
	 */
	private record Answer(Document document, Thread thread) {
	}

	private static HttpServer site;
	private final BlockingQueue<Answer> answers = new LinkedBlockingQueue<Answer>();
	/**
	 * JUnit 4 makes a new test instance per test method, so cache settings and entries never carry
	 * from one test to the next.
	 */
	private final PublicJobsDriver driver = new PublicJobsDriver();

	@BeforeClass
	public static void startSite() throws Exception {
		// Port 0 lets the system pick a free port, which is then read back from the server's
		// address.
		site = PublicJobsSite.start(0);
		// Each plain-http URL the driver opens goes through this proxy, so the local server
		// answers whatever host name the driver builds.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
	}

	@AfterClass
	public static void stopSite() {
		site.stop(0);
	}

	@Before
	public void own() {
		driver.setOwner(this);
	}

	public void onResponse(String uri, Document document) {
		answers.add(new Answer(document, Thread.currentThread()));
	}

	/* Requests the path and waits for its answer, and for the fetch thread that gave it to end. */
	private Answer answer(String path) throws InterruptedException {
		assertTrue(driver.request(path));
		// poll gives null after ten seconds without an answer, which the next assert reports with
		// the path.
		Answer answer = answers.poll(10, TimeUnit.SECONDS);
		assertNotNull("no answer to " + path, answer);
		// A hit was answered on this thread, so there is nothing to join; for a fetch, joining
		// lets the next request be accepted.
		if (answer.thread() != Thread.currentThread())
			answer.thread().join(10000);
		return answer;
	}

	private static String details(Document document) {
		// Joins the DETAIL attribute of each 정보 row in document order, each followed by a space,
		// e.g. "1 2 6 ".
		NodeList rows = document.getElementsByTagName("정보");
		String details = "";
		for (int i = 0; i < rows.getLength(); i++)
			details += ((Element) rows.item(i)).getAttribute("DETAIL") + " ";
		return details;
	}

	/* The texts of the node's children, joined by '|'. */
	private static String fields(Node node) {
		String fields = "";
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
			fields += (fields.isEmpty() ? "" : "|") + child.getTextContent();
		return fields;
	}

	private static void validate(Document document) throws Exception {
		StringWriter xml = new StringWriter();
		// The DOM is written out as text and checked against the schema on the test classpath;
		// validate throws on any mismatch.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(xml));
		SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
				.newSchema(PublicJobsDriverTest.class.getResource("/PublicJobsDriverDocument.xsd")).newValidator()
				.validate(new StreamSource(new StringReader(xml.toString())));
	}

	@Test
	public void listSearchAnswersTheMatchingPostings() throws Exception {
		// 검색어 공무원, percent-encoded EUC-KR
		Document document = answer("/채용목록/공개경쟁채용정보/전체직종/전체기간/searchId/%B0%F8%B9%AB%BF%F8/1").document();
		Element list = (Element) document.getElementsByTagName("채용_리스트").item(0);
		// TOTAL counts every match, here three, while DETAIL gives the pk of each row on the page.
		assertEquals("3", list.getAttribute("TOTAL"));
		assertEquals("1", list.getAttribute("PAGE"));
		assertEquals("1 2 6 ", details(document));
		assertEquals("2|2027년도 지방공무원 9급 공개경쟁임용시험 공고|서울특별시|2026-10-05|2026-12-31",
				fields(list.getElementsByTagName("정보").item(1)));
		validate(document);
	}

	@Test
	public void datedListSearchAnswersThePostingsRegisteredBetweenTheDates() throws Exception {
		// The empty segment after searchId is an empty keyword; only postings 1 and 2 were
		// registered in the date range.
		assertEquals("1 2 ", details(answer("/채용목록/공개경쟁채용정보/전체직종/기간선택/2026-09-01/2026-11-25/searchId//1").document()));
	}

	@Test
	public void detailAnswersEveryField() throws Exception {
		Document document = answer("/세부정보/1").document();
		assertEquals("2027년도 국가공무원 5급 공개경쟁채용시험 공고|인사혁신처|2026-11-20|2027-01-10"
				+ "|시험공고.hwp응시원서 (양식).hwp|http://recruit.example.go.kr/5|5급"
				+ "|□ 응시자격: 20세 이상, 원서접수는 인터넷으로만 받습니다.\n",
				fields(document.getElementsByTagName("정보").item(0)));
		Element file = (Element) document.getElementsByTagName("파일").item(1);
		// The expected link has the file name as plain text, although the site's page
		// percent-encodes it.
		assertEquals("http://gojobs.mopas.go.kr/employ/employ_down.asp?pk=1&file=응시원서 (양식).hwp",
				file.getAttribute("file_url"));
		validate(document);
	}

	@Test
	public void unknownPathsAreAnsweredWithNull() throws Exception {
		// Unknown kind, unknown list, an extra segment, a missing searchId segment and 기간선택
		// without dates each give null.
		assertNull(answer("/채용목록/없는구분/전체직종/전체기간/searchId//1").document());
		assertNull(answer("/없는목록/1").document());
		assertNull(answer("/세부정보/1/2").document());
		assertNull(answer("/채용목록/공개경쟁채용정보/전체직종/전체기간/1").document());
		assertNull(answer("/채용목록/공개경쟁채용정보/전체직종/기간선택/searchId//1").document());
		// The site answers an unknown pk with 404, and the driver answers null.
		assertNull("a failed fetch", answer("/세부정보/999").document());
	}

	@Test
	public void cachingAnswersHitsAtOnceAndPushesOutTheOldest() throws Exception {
		Thread caller = Thread.currentThread();
		assertNotSame(caller, answer("/세부정보/1").thread());
		assertNotSame("caching off fetches each time", caller, answer("/세부정보/1").thread());

		driver.setCaching(true);
		// With room for one entry, caching a second path evicts the first.
		driver.setCachSize(1);
		Document fetched = answer("/세부정보/1").document();
		Answer hit = answer("/세부정보/1");
		assertSame("a hit is answered inside request", caller, hit.thread());
		// A hit hands back the very instance that was fetched.
		assertSame(fetched, hit.document());
		String list = "/채용목록/특별채용/전체직종/전체기간/searchId//1";
		answer(list);
		assertNotSame("pushed out by the list", caller, answer("/세부정보/1").thread());
		assertNotSame("pushed out by the detail", caller, answer(list).thread());
	}

	@Test
	public void cacheEntryIsDroppedOnceTwoDaysOld() throws Exception {
		driver.setCaching(true);
		answer("/세부정보/1");
		// Reflection reaches the driver's cache, keyed by path, so the stored Calendar can be aged
		// in place.
		Field map = PublicJobsDriver.class.getDeclaredField("cachedUriAndDocMap_");
		map.setAccessible(true);
		Calendar time = ((JpicDocument) ((Map<?, ?>) map.get(driver)).get("/세부정보/1")).timeGet();

		// At 47 hours the entry is still a hit; one more hour, 48 in all, forces a fetch.
		time.add(Calendar.HOUR, -47);
		assertSame(Thread.currentThread(), answer("/세부정보/1").thread());
		time.add(Calendar.HOUR, -1);
		assertNotSame(Thread.currentThread(), answer("/세부정보/1").thread());
	}

	@Test
	public void requestRefusesWithoutOwnerAndWhileFetching() throws Exception {
		assertFalse(new PublicJobsDriver().request("/세부정보/1"));

		CountDownLatch release = new CountDownLatch(1);
		// This owner blocks in onResponse, keeping the fetch thread alive so the second request is
		// refused.
		driver.setOwner((uri, document) -> {
			try {
				release.await();
			} catch (InterruptedException e) {
			}
		});
		assertTrue(driver.request("/세부정보/1"));
		assertFalse(driver.request("/세부정보/2"));
		// Releasing the latch lets the blocked fetch thread end.
		release.countDown();
	}
}
