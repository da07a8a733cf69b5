/*
 * Supplies the host name, base URL, and list and detail paths that PublicJobsDriver joins into
 * request URLs.
 */
package PrineTro;

public class PublicJobsDriverInfo {

	public String toString() {
		return "gojobs.mopas.go.kr";
	}

	public String baseUrl() {
		return "http://gojobs.mopas.go.kr";
	}

	public String listUrl() {
		return "/employ/employ_list.asp?";
	}

	public String detailUrl() {
		return "/employ/employ_view.asp?";
	}
}
