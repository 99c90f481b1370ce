// Stand-in for the workflow manager, the server that runs workflows such as
// CRModel_ModifyChannel on the routers; it runs nothing. It keeps the name and parameters of
// each job it is asked to run and answers with the return code and description set on it
// (0 and "" unless setResult was called).
package com.hp.ov.activator.mwfm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WFManager {

	/** the names of the jobs asked for, in order */
	public final List<String> jobs = new ArrayList<String>();
	/** the parameters of each job, in the same order */
	public final List<HashMap> params = new ArrayList<HashMap>();

	private long returnCode = 0;
	private String description = "";

	public void setResult(long returnCode, String description) {
		this.returnCode = returnCode;
		this.description = description;
	}

	public Map startAndWaitForJob(String job, HashMap params) {
		jobs.add(job);
		this.params.add(params);
		Map out = new HashMap();
		out.put("return_code", Long.valueOf(returnCode));
		out.put("description", description);
		return out;
	}
}
