// Example host: does the part of the program that loads the driver. It owns a PublicJobsDriver,
// requests each path given as an argument in turn and prints the answer as indented XML, or null.
package host;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

import JPICSDK.PrineTroOwnerInterface;
import PrineTro.PublicJobsDriver;

public class PublicJobsHost implements PrineTroOwnerInterface {

	private CountDownLatch answered_;
	private Document document_;

	public void onResponse(String uri, Document document) {
		document_ = document;
		answered_.countDown();
	}

	/** Usage: PublicJobsHost PATH... */
	public static void main(String[] args) throws Exception {
		PublicJobsHost host = new PublicJobsHost();
		PublicJobsDriver driver = new PublicJobsDriver();
		driver.setOwner(host);
		driver.setCaching(true);

		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		for (String path : args) {
			host.answered_ = new CountDownLatch(1);
			// The driver refuses while the fetch thread of the last answer has not ended yet.
			for (int tries = 0; !driver.request(path) && tries < 100; tries++)
				Thread.sleep(50);
			System.out.println(path);
			if (!host.answered_.await(10, TimeUnit.SECONDS))
				System.out.println("no answer");
			else if (host.document_ == null)
				System.out.println("null");
			else
				transformer.transform(new DOMSource(host.document_), new StreamResult(System.out));
		}
	}
}
