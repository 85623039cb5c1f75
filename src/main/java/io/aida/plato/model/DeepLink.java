/*
 * Splits a URL into a kind, a detail, a host and a path, then answers kind tests and path-segment
 * lookups against those parts. The path is kept without its leading slash.
 */
package io.aida.plato.model;

import io.aida.plato.util.StringUtils;

import java.net.URI;

public class DeepLink {

	private final String kind;
	private final String detail;
	private final String host;
	private final String path;

	public DeepLink(String url){
		// URI.create throws IllegalArgumentException on malformed text. A URL with no scheme makes
		// getScheme null, so the substring calls below throw.
		URI uri = URI.create(url);
		String scheme = uri.getScheme();
		// the first character of the scheme selects the link kind, the rest is kept as detail
		this.kind = scheme.substring(0,1);
		this.detail = scheme.substring(1);
		this.host = uri.getHost();
		String path = uri.getPath();
		if (StringUtils.isNotEmpty(path)){
			// Dropping the first character removes the leading slash, so "/a/b" becomes "a/b" and
			// segment 0 is "a".
			this.path = path.substring(1);
		}
		else{
			this.path = "";
		}

	}

	public boolean isKindB(){
		return "b".equals(kind);
	}

	public boolean isKindC(){
		return "c".equals(kind);
	}

	public boolean isKindD(){
		return "d".equals(kind);
	}

	public boolean isKindE(){
		return "e".equals(kind);
	}

	public boolean isKindF(){
		return "f".equals(kind);
	}

	public boolean isKindM(){
		return "m".equals(kind);
	}

	public boolean isKindP(){
		return "p".equals(kind);
	}

	public boolean isKindJ(){
		return "j".equals(kind);
	}

	public boolean isLikeLink(){
		// Kind comparisons are case-sensitive, so this matches only an uppercase Q scheme.
		return "Q".equals(kind) && path.contains("like");
	}

	public boolean isCommentsLink(){
		return "Q".equals(kind) && path.contains("comments");
	}

	public String getFirstSegment(){
		// The split result is indexed directly, and a path with too few segments throws. Example:
		// "x/y/z/w" gives "x", "z" and "w" for the first, third and fourth segments.
		return path.split("/")[0];
	}

	public String getThirdSegment(){
		return path.split("/")[2];
	}

	public String getFourthSegment(){
		return path.split("/")[3];
	}

	public String getDetail(){
		return this.detail;
	}

	public String getHost(){
		return this.host;
	}

	public String getPath(){
		return this.path;
	}

}
