/*
 * Pairs a content string with a coverage string; the no-argument constructor sets both to empty.
 */
package obmemex.androidR.content;

/**
 * Holds Medicare content and coverage text.
 */
public class MedicareData {
	public String content;
	public String coverage;

	public MedicareData() {
		content = "";
		coverage = "";
	}

	public MedicareData(String content, String coverage) {
		this.content = content;
		this.coverage = coverage;
	}

}
