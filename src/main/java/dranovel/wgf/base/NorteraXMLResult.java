package dranovel.wgf.base;

/**
 * NorteRa WebLet Descriptor sections, as read by NorteraXMLFileHandler.
 * A section missing from the file stays null.
 */
public class NorteraXMLResult {

	private String doctype = null;
	private String head = null;
	private String body = null;

	public String getDoctype() {
		return doctype;
	}

	public void setDoctype(String doctype) {
		this.doctype = doctype;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
