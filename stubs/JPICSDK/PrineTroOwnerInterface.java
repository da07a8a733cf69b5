// Stand-in for the host program's SDK: the host implements this to receive a driver's answers.
package JPICSDK;

import org.w3c.dom.Document;

public interface PrineTroOwnerInterface {
	/** Answers a request; document is null for a path that the driver does not know. */
	void onResponse(String uri, Document document);
}
