/*
 * Holds the strings for one parsed XML entry: two names, a URL and a time. jx_xml fills only the
 * fields its feed provides, so the rest stay null.
 */
package xml;

public class form {
	private String road_name;

	private String road_name1;

	private String road_url;

	/**
	 * Set only for entries built by ad_xml; road entries leave it null.
	 */
	private String time;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRoad_name1() {
		return road_name1;
	}

	public void setRoad_name1(String road_name1) {
		this.road_name1 = road_name1;
	}

	public String getRoad_name() {
		return road_name;
	}

	public void setRoad_name(String road_name) {
		this.road_name = road_name;
	}

	public String getRoad_url() {
		return road_url;
	}

	public void setRoad_url(String road_url) {
		this.road_url = road_url;
	}

}
