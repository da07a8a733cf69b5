// Stand-in for the host program's SDK: what the host calls on a driver.
package JPICSDK;

public interface PrineTroInterface {
	void setOwner(PrineTroOwnerInterface owner);

	PrineTroOwnerInterface getOwner();

	boolean request(String uri);

	void setCaching(boolean isCachingOn);

	boolean isCachingOn();

	void setCachSize(int size);

	int getCachSize();
}
