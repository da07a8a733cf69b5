/*
 * Turns slash-separated Korean request paths into query URLs for a job-posting site, fetches the
 * page on a background thread, and rebuilds the HTML as a small XML document for the owner.
 * request stores the path in uri_ and answers straight from the cache when it can. Otherwise it
 * starts run, which lets uriAnalysis fill convertUri_ and then hands that URL to listInfo or
 * detailInfo. Both builders parse the page with JTidy, copy selected cells into new elements,
 * store the result when caching is on, and call owner_.onResponse with uri_. The fields uri_ and
 * convertUri_ are shared between the calling thread and the worker, and request starts a new
 * worker only when the previous one has finished.
 */
package PrineTro;

import JPICSDK.JpicDocument;
import JPICSDK.PrineTroInterface;
import JPICSDK.PrineTroOwnerInterface;
import JPICSDK.JpicXmlDocMaker;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.tidy.Tidy;

/**
 * Implements Runnable so that request can hand this object itself to a new Thread; each instance
 * keeps one worker and one cache.
 */
public class PublicJobsDriver implements PrineTroInterface, Runnable {

	/**
	 * Worker for the current fetch; request checks isAlive on it to refuse a second request while
	 * one is running.
	 */
	private Thread thread_;
	private JpicXmlDocMaker jpicXmlDocMaker_;
	private PrineTroOwnerInterface owner_;
	/**
	 * Path of the request being served; request sets it before the cache check and before the
	 * thread starts, and it is passed back to onResponse as the key.
	 */
	private String uri_;
	/**
	 * Full site URL, built by uriAnalysis as a side effect and read by run right after that call.
	 */
	private String convertUri_;
	private PublicJobsDriverInfo info = new PublicJobsDriverInfo();
	private boolean isCachingOn_;
	/**
	 * Cached uris in insertion order; the head is the oldest entry and is evicted first when the
	 * cache is full.
	 */
	private Queue<String> cachQueue_;
	/**
	 * Cached documents by uri; every key put here is also added to cachQueue_, and both expiry and
	 * eviction remove from both.
	 */
	private Map<String, JpicDocument> cachedUriAndDocMap_;
	/**
	 * Maximum number of entries, 10 by default; it is checked only when a new document is stored.
	 */
	private int CachSize_;

	/**
	 * Caching starts off, because isCachingOn_ stays false until setCaching(true) is called.
	 */
	public PublicJobsDriver() {
		convertUri_ = new String();
		uri_ = new String();

		cachedUriAndDocMap_ = new HashMap<String, JpicDocument>();
		CachSize_ = 10;
		cachQueue_ = new LinkedList<String>();
	}

	public void setOwner(PrineTroOwnerInterface owner) {
		owner_ = owner;
	}

	/*
	 * 같은 uri의 문서가 캐시 맵에 있고 만료되지 않았으면 owner에 응답하고 true, 아니면 false
	 */
	private boolean cachMapChecking(String uri) {
		// 1.캐시 맵에 요청사항이 이미 있었는지 체크한다.
		JpicDocument jDoc = cachedUriAndDocMap_.get(uri);

		if (jDoc != null) {
			// 2.캐시된 시간과 현재 시간을 비교하여 오래된 데이터라면 삭제하고,
			// 그렇지 않다면 해당 데이터를 반환한다.
			Calendar timeCal = jDoc.timeGet();// 캐시된 시간이 저장된 날짜객체
			Calendar timeNow = Calendar.getInstance(); // 현재시간 객체얻기

			// Whole days since caching, by integer division of milliseconds: 36 hours gives 1 and
			// the entry is still served, while 48 hours gives 2 and the entry is dropped.
			long day = (timeNow.getTime().getTime() - timeCal.getTime().getTime()) / (24 * 60 * 60 * 1000); // 일자 차이
			if (day > 1) // 날짜 차이가 1일을 넘으면 캐쉬에서 제거해준다.
			{
				cachedUriAndDocMap_.remove(uri);
				// Removed from both structures so the queue and the map stay in step;
				// LinkedList.remove(Object) drops the first match.
				cachQueue_.remove(uri);
				return false;
			}

			// Answers with uri_, which request has just set to the same value as uri; the owner is
			// called on the caller's thread, before request returns.
			owner_.onResponse(uri_, jDoc.DocumentGet());
			return true;
		}

		return false;
	}

	/**
	 * Controls only whether new documents are stored; request runs cachMapChecking either way.
	 */
	public void setCaching(boolean isCachingOn) {
		isCachingOn_ = isCachingOn;
	}

	public boolean isCachingOn() {
		return isCachingOn_;
	}

	public int getCachSize() {
		return CachSize_;
	}

	/**
	 * Takes effect on the next store, which evicts one entry if the queue already holds at least
	 * this many.
	 */
	public void setCachSize(int size) {
		CachSize_ = size;
	}

	public PrineTroOwnerInterface getOwner() {
		return owner_;
	}

	/**
	 * Returns false without doing anything when no owner is set or the previous worker is still
	 * alive. It returns true both after a cache hit and after starting a worker; the document
	 * itself always arrives through the owner.
	 */
	public boolean request(String uri) {
		if (owner_ == null)
			return false;

		if ((thread_ != null) && thread_.isAlive())
			return false;

		// Set before the cache check because cachMapChecking and the worker both answer with uri_.
		uri_ = uri;

		if (cachMapChecking(uri))
			return true;

		// A new Thread is made each time, since a finished Thread cannot be started again.
		thread_ = new Thread(this);
		thread_.start();

		return true;
	}

	/*
	 * uri를 사이트의 요청 url로 바꾼다.
	 * 
	 * 목록: /채용목록/구분/직종/기간/[시작일/종료일/]searchId/검색어/페이지 -> 1
	 * 
	 * 세부정보: /세부정보/pk -> 2
	 * 
	 * 그 밖의 형식 -> 0
	 */
	private int uriAnalysis(String uri) throws UnsupportedEncodingException {
		// A leading slash makes the first item empty. "/세부정보/123" splits into 3 items, a list path
		// into 8, or into 10 when 기간선택 adds start and end dates. A uri with no slash throws on
		// uriItem[1].
		String[] uriItem = uri.split("/"); // 리스트이면 8 또는 10 , 상세보기 이면 3
		int dateShift = 0;
		int uriLength = uriItem.length;

		// Reset to the base URL on every call, so no part of an earlier request's URL carries
		// over.
		convertUri_ = info.baseUrl();

		if (uriItem[1].compareTo("채용목록") == 0) {
			// The length must be 10 when item 4 is 기간선택 and 8 otherwise; the uriLength > 4 test
			// keeps the index lookup in bounds for short paths, which then fail the count of 8.
			if (uriLength != ((uriLength > 4) && (uriItem[4].compareTo("기간선택") == 0) ? 10 : 8))
				return 0;
			convertUri_ += info.listUrl();

			// serviceId = e0 + 구분
			if (uriItem[2].compareTo("공개경쟁채용정보") == 0)
				convertUri_ += "serviceId=e01&";
			else if (uriItem[2].compareTo("특별채용") == 0)
				convertUri_ += "serviceId=e02&";
			else if (uriItem[2].compareTo("별정직_계약직") == 0)
				convertUri_ += "serviceId=e03&";
			else if (uriItem[2].compareTo("행정지원인력") == 0)
				convertUri_ += "serviceId=e04&";
			else if (uriItem[2].compareTo("개방형직위") == 0)
				convertUri_ += "serviceId=e05&";
			else if (uriItem[2].compareTo("공모직위") == 0)
				convertUri_ += "serviceId=e06&";
			else if (uriItem[2].compareTo("전입공모") == 0)
				convertUri_ += "serviceId=e07&";
			else if (uriItem[2].compareTo("공공기간공모") == 0)
				convertUri_ += "serviceId=e08&";
			else
				return 0;

			// stype01 = 직종 구분
			if (uriItem[3].compareTo("전체직종") == 0)
				convertUri_ += "stype01=&";
			else if (uriItem[3].compareTo("국가직") == 0)
				convertUri_ += "stype01=g01&";
			else if (uriItem[3].compareTo("지방직") == 0)
				convertUri_ += "stype01=g02&";
			else if (uriItem[3].compareTo("공공기관") == 0)
				convertUri_ += "stype01=g03&";
			else
				return 0;

			// 기간: 1 전체, 2 최근 3개월, 3 기간선택
			if (uriItem[4].compareTo("전체기간") == 0)
				convertUri_ += "sPeriod=1&";
			else if (uriItem[4].compareTo("최근3개월") == 0)
				convertUri_ += "sPeriod=2&";
			else if (uriItem[4].compareTo("기간선택") == 0) {
				// Choosing a period adds two path items, the start and end dates, so dateShift shifts
				// the indexes of searchId, search text and page by 2.
				convertUri_ += "sPeriod=3&";

				// 전체시도 in a date slot leaves that date empty; any other item is copied into the
				// query as it stands.
				if (uriItem[5].compareTo("전체시도") == 0)
					convertUri_ += "sDate=&";
				else
					convertUri_ += "&sDate=" + uriItem[5] + "&";

				if (uriItem[6].compareTo("전체시도") == 0)
					convertUri_ += "&eDate=&";
				else
					convertUri_ += "&eDate=" + uriItem[6] + "&";

				dateShift = 2;
			} else
				return 0;

			// 제목 검색과 페이지
			convertUri_ += "SearchType=title&searchId=" + uriItem[5 + dateShift]
					+ "&SearchTEXT=" + uriItem[6 + dateShift] + "&page="
					+ uriItem[7 + dateShift];

			// For example, /채용목록/공개경쟁채용정보/국가직/전체기간/id/abc/1 splits into 8 items and yields listUrl
			// followed by
			// serviceId=e01&stype01=g01&sPeriod=1&SearchType=title&searchId=id&SearchTEXT=abc&page=1.
			return 1;
		} else if (uriItem[1].compareTo("세부정보") == 0) {
			if (uriLength != 3)
				return 0;
			// For example, /세부정보/123 yields the base URL, then detailUrl, then
			// modeType=read&pk=123.
			convertUri_ += info.detailUrl() + "modeType=read&pk="
					+ uriItem[2];
			return 2;
		} else
			return 0;
	}

	/* %와 16진수로 인코딩된 부분을 문자로 바꾸어주는 메소드 */
	private String convertString(String str) {
		// Decodes %XXXX groups as one 16-bit char each. A group without 4 hex digits takes 2.
		// For example "%D55C" becomes one char with code 0xD55C.
		str = str.replace("%20", " "); // %20은 먼저 공백으로 바꾼다
		// Without any '%', the string comes back after only the %20 step.
		if (str.contains("%")) {
			int start = str.indexOf("%");
			// The last group is taken to be 4 hex digits long, so the substring runs up to 4
			// characters past the final '%', or to the end of the string.
			int end = Math.min(str.lastIndexOf("%") + 5, str.length());
			String hexDigits = new String();
			String hexStr = new String();
			String korStr = new String();
			hexStr = str.substring(start + 1, end);

			String[] parseStr = hexStr.split("%");
			for (int i = 0; i < parseStr.length; i++) {
				if (parseStr[i].matches("[0-9A-Fa-f]{4}.*")) {
					hexDigits = parseStr[i].substring(0, 4);
					char ch = (char) Integer.parseInt(hexDigits, 16);
					korStr += ch + parseStr[i].substring(4);
				} else {
					// Two-digit group: "2Fx" becomes '/' followed by "x".
					hexDigits = parseStr[i].substring(0, 2);
					char ch = (char) Integer.parseInt(hexDigits, 16);
					korStr += ch + parseStr[i].substring(2);
				}
			}
			// Only the span from the first '%' to 4 characters past the last one, or to the end, is
			// replaced. Text after that span is left as it is.
			return str.replace("%" + hexStr, korStr);
		} else {
			return str;
		}
	}

	/**
	 * Opens a URLConnection with default settings; the caller owns the returned stream and closes
	 * it once parsing is done.
	 */
	private InputStream httpSourceGet(String url) throws IOException {
		URL pageUrl = new URL(url);

		URLConnection connection = pageUrl.openConnection();
		connection.connect();

		return connection.getInputStream();
	}

	/**
	 * Runs on the worker thread started by request, reading the uri_ that request stored.
	 */
	public void run() {
		System.out.println(uri_);
		try {
			// Code 1 goes to the list builder and code 2 to the detail builder; anything else,
			// such as an unknown first item or a wrong item count, is answered with a null
			// document.
			if (uriAnalysis(uri_) == 1) {
				System.out.println(convertUri_);
				listInfo(convertUri_);
			} else if (uriAnalysis(uri_) == 2) {
				System.out.println(convertUri_);
				detailInfo(convertUri_);
			} else {
				System.out.println(convertUri_);
				owner_.onResponse(uri_, null);
			}
		} catch (Exception e) {
			// Any exception from splitting the uri, from the network or from a missing node in the
			// page ends up here.
			e.printStackTrace();
			// A failed fetch is answered with a null document too.
			owner_.onResponse(uri_, null);
		}
	}

	/**
	 * Walks the subtree depth first and joins every text node in document order, each followed by
	 * a newline; the children of <p>a<b>b</b></p> give "a\nb\n".
	 */
	private String mergeChildText(NodeList nodeList) {
		String mergedText = new String();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node.getNodeType() == Node.TEXT_NODE) {
				mergedText += node.getNodeValue() + "\n";
			} else if (node.hasChildNodes()) {
				mergedText += mergeChildText(node.getChildNodes());
			}
		}
		return mergedText;
	}

	/**
	 * Fetches a result page and builds a 채용정보 document with one 정보 element per complete table row;
	 * the owner is answered from the worker thread.
	 */
	private void listInfo(String url) throws ParserConfigurationException,
			IOException {
		InputStream in = httpSourceGet(url);

		Tidy tidy = new Tidy();
		// The page bytes are read as EUC-KR before JTidy repairs the HTML into a DOM.
		tidy.setInputEncoding("euc-kr");

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		// The output is a fresh empty document, separate from the parsed page, so only copied
		// values reach the owner.
		Document document = db.newDocument();
		Document doc = tidy.parseDOM(in, null);
		in.close();
		Element root;
		Element mainUrl;
		Element jobList;
		Element job;
		Element number;
		Element subject;
		Element company;
		Element sDate;
		Element eDate;
		Element jobRow;
		Element cell;
		Text obj_text;

		root = document.createElement("채용정보");
		root.setAttribute("xmlns:xsi",
				"http://www.w3.org/2001/XMLSchema-instance");
		root.setAttribute("xsi:noNamespaceSchemaLocation",
				"PublicJobsDriverDocument.xsd");
		document.appendChild(root);
		mainUrl = document.createElement("나라일터");
		root.appendChild(mainUrl);
		mainUrl.setAttribute("url", info.toString());
		jobList = document.createElement("채용_리스트");
		root.appendChild(jobList);

		// 목록 표가 담긴 div를 찾는다
		NodeList divList = doc.getElementsByTagName("div");

		for (int i = 0; i < divList.getLength(); i++) {
			Element element = (Element) divList.item(i);

			// Only the div whose id is naraTable is read; all other divs are skipped.
			if (element.getAttribute("id").compareTo("naraTable") == 0) {
				// 전체 리스트와 현재 페이지 읽어오기
				NodeList codeList = element.getElementsByTagName("code");
				Element eleCode = (Element) codeList.item(0);
				// The first code element holds the total count and the second the current page,
				// each taken from the element's last child.
				jobList.setAttribute("TOTAL", eleCode.getLastChild()
						.getNodeValue());
				eleCode = (Element) codeList.item(1);
				jobList.setAttribute("PAGE", eleCode.getLastChild()
						.getNodeValue());

				// tr 별 리스트 읽어오기
				NodeList jobRows = element.getElementsByTagName("tr");
				for (int j = 0; j < jobRows.getLength(); j++) {
					// 채용_리스트 밑으로 넣을 것들 생성
					job = document.createElement("정보");
					number = document.createElement("번호");
					subject = document.createElement("제목");
					company = document.createElement("기관명");
					sDate = document.createElement("등록일");
					eDate = document.createElement("마감일");
					job.appendChild(number);
					job.appendChild(subject);
					job.appendChild(company);
					job.appendChild(sDate);
					job.appendChild(eDate);

					jobRow = (Element) jobRows.item(j);
					NodeList cellList = jobRow.getElementsByTagName("td");

					for (int k = 0; k < cellList.getLength(); ++k) {
						cell = (Element) cellList.item(k);
						// Cells are read by position: 0 number, 1 title link, 2 agency, 3 posting
						// date, 4 closing date; any further cells are ignored.
						switch (k) {
						default:
							break;
						case 0: {
							obj_text = document.createTextNode(cell
									.getFirstChild().getNodeValue());
							number.appendChild(obj_text);
							break;
						}
						case 1: {
							NodeList link_list = cell
									.getElementsByTagName("a"); // a tag는
																// 하나
							Element linkElement = (Element) link_list.item(0);
							// The pk value runs from just after "pk=" to the next '&': an href of
							// view.asp?pk=123&x=1 gives DETAIL=123, which is the item a 세부정보
							// request takes.
							String detail_num = linkElement.getAttribute("href");
							detail_num = detail_num.substring(detail_num
									.indexOf("pk=") + 3);
							detail_num = detail_num.substring(0,
									detail_num.indexOf("&"));
							job.setAttribute("DETAIL", detail_num);

							obj_text = document.createTextNode(linkElement
									.getLastChild().getNodeValue());
							subject.appendChild(obj_text);
							break;
						}
						case 2: {
							obj_text = document.createTextNode(cell
									.getFirstChild().getNodeValue());
							company.appendChild(obj_text);
							break;
						}
						case 3: {
							obj_text = document.createTextNode(cell
									.getFirstChild().getNodeValue());
							sDate.appendChild(obj_text);
							break;
						}
						case 4: {
							obj_text = document.createTextNode(cell
									.getFirstChild().getNodeValue());
							eDate.appendChild(obj_text);

							jobList.appendChild(job);
							break;
						}
						}
					}
				}
			}
		}

		// The oldest uri is evicted before the new one is added; with the default size of 10, the
		// eleventh store first drops the first entry.
		if (isCachingOn_) {
			// 캐쉬 사이즈 정리
			if (cachQueue_.size() >= CachSize_)
				cachedUriAndDocMap_.remove(cachQueue_.remove());

			// 캐쉬 큐 정리
			cachQueue_.add(uri_);

			JpicDocument jDoc = new JpicDocument();
			// The stored time is what cachMapChecking later compares against to expire the entry.
			jDoc.timeSet();
			jDoc.DocumentSet(document);
			cachedUriAndDocMap_.put(uri_, jDoc);
		}

		// Answered whether or not caching is on.
		owner_.onResponse(uri_, document);
	}

	/**
	 * Builds one 정보 element from a posting page, with header cells taken from thead and the body
	 * text from tbody.
	 */
	private void detailInfo(String url) throws ParserConfigurationException,
			IOException {
		InputStream in = httpSourceGet(url);

		Tidy tidy = new Tidy();
		tidy.setInputEncoding("euc-kr");

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document document = db.newDocument();
		Document doc = tidy.parseDOM(in, null);
		in.close();
		Element root;
		Element mainUrl;
		Element jobContent;
		Element job;
		Element subject;
		Element company;
		Element sDate;
		Element eDate;
		Element filesLink;
		Element link;
		Element rank;
		Element contents;
		Text obj_text;

		root = document.createElement("채용정보");
		root.setAttribute("xmlns:xsi",
				"http://www.w3.org/2001/XMLSchema-instance");
		root.setAttribute("xsi:noNamespaceSchemaLocation",
				"PublicJobsDriverDocument.xsd");
		document.appendChild(root);
		mainUrl = document.createElement("나라일터");
		root.appendChild(mainUrl);
		mainUrl.setAttribute("url", info.toString());
		jobContent = document.createElement("채용_공고내용");
		root.appendChild(jobContent);

		// 채용_공고내용 밑으로 넣을 것들 생성
		job = document.createElement("정보");
		subject = document.createElement("제목");
		company = document.createElement("기관명");
		sDate = document.createElement("등록일");
		eDate = document.createElement("마감일");
		filesLink = document.createElement("첨부파일");
		link = document.createElement("관련링크");
		rank = document.createElement("채용직급");
		contents = document.createElement("내용");

		NodeList theadList = doc.getElementsByTagName("thead");
		// 상단의 제목, 기관명, 시작일 등의 내용 읽기
		for (int i = 0; i < theadList.getLength(); i++) {
			Element element = (Element) theadList.item(i);
			NodeList cellList = element.getElementsByTagName("td");
			// The first td of each thead is the title. Later cells are matched by their headers
			// attribute, and cells with values other than t01, t02, t03, t05, t06 and t07 are
			// skipped.
			element = (Element) cellList.item(0); // 0번은 title
			obj_text = document.createTextNode(element.getLastChild()
					.getNodeValue());
			subject.appendChild(obj_text);
			job.appendChild(subject);

			for (int j = 1; j < cellList.getLength(); j++) {
				element = (Element) cellList.item(j);
				String str = element.getAttribute("headers");
				if (str.compareTo("t01") == 0) {
					obj_text = document.createTextNode(element.getFirstChild()
							.getNodeValue());
					company.appendChild(obj_text);
					job.appendChild(company);
				} else if (str.compareTo("t02") == 0) {
					obj_text = document.createTextNode(element.getFirstChild()
							.getNodeValue());
					sDate.appendChild(obj_text);
					job.appendChild(sDate);
				} else if (str.compareTo("t03") == 0) {
					obj_text = document.createTextNode(element.getFirstChild()
							.getNodeValue());
					eDate.appendChild(obj_text);
					job.appendChild(eDate);
				} else if (str.compareTo("t05") == 0) {
					// 첨부파일 읽기
					NodeList linkList = element.getElementsByTagName("a"); // a
																			// tag는
																			// 여러개
																			// 일수있음
					for (int k = 0; k < linkList.getLength(); k++) {
						Element fileElement = (Element) linkList.item(k);
						Element file = document.createElement("파일");
						String fileHref = fileElement.getAttribute("href");
						fileHref = convertString(fileHref);

						obj_text = document.createTextNode(fileElement
								.getLastChild().getNodeValue());
						// Removes leftover "amp;" from "&amp;" in the href before it is joined to
						// the base URL.
						fileHref = fileHref.replace("amp;", "");
						file.appendChild(obj_text);
						file.setAttribute("file_url", info.baseUrl()
								+ fileHref);
						filesLink.appendChild(file);
						// Appending a node that is already a child moves it to the end, so this
						// keeps a single 첨부파일 element in job, holding every 파일.
						job.appendChild(filesLink);
					}
				} else if (str.compareTo("t06") == 0) {
					// 관련링크 읽어오기
					NodeList linkList = element.getElementsByTagName("a");
					// Only the first link in the t06 cell is kept, and only its text, not its
					// href.
					Element urlElement = (Element) linkList.item(0);
					obj_text = document.createTextNode(urlElement.getLastChild()
							.getNodeValue());
					link.appendChild(obj_text);
					job.appendChild(link);
				} else if (str.compareTo("t07") == 0) {
					// 채용직급 읽어오기
					obj_text = document.createTextNode(element.getFirstChild()
							.getNodeValue());
					rank.appendChild(obj_text);
					job.appendChild(rank);
				}
			}
		}

		NodeList tbodyList = doc.getElementsByTagName("tbody");
		// 하단부 내용 읽기
		for (int i = 0; i < tbodyList.getLength(); i++) {
			Element element = (Element) tbodyList.item(i);
			// All text under each tbody is flattened with newlines, and each tbody adds its own
			// text node to 내용.
			String str = mergeChildText(element.getChildNodes());
			// 특수문자들을 변환 해야한다.
			str = str.replace("&#3664", "○");
			str = str.replace("&#983803", "□");
			str = str.replace("&#985103", "□");
			str = str.replace("&nbsp", " ");
			str = str.replace("&#65381", "·");

			obj_text = document.createTextNode(str);
			contents.appendChild(obj_text);
			job.appendChild(contents);
		}

		jobContent.appendChild(job);

		// Uses the same oldest-first eviction as listInfo.
		if (isCachingOn_) {
			// 캐쉬 사이즈 정리
			if ((cachQueue_ != null) && (cachQueue_.size() >= CachSize_))
				cachedUriAndDocMap_.remove(cachQueue_.remove());

			// 캐쉬 큐 정리
			cachQueue_.add(uri_);
			System.out.println(cachQueue_.size());
			JpicDocument jDoc = new JpicDocument();
			jDoc.timeSet();
			jDoc.DocumentSet(document);
			cachedUriAndDocMap_.put(uri_, jDoc);
		}

		owner_.onResponse(uri_, document);
	}
}
