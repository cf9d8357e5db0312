package dranovel.jobserver.core.flow.dba;

import java.io.Serializable;
import java.util.Date;

/**
 * One dependency rule. tState is 1 when scheduling is allowed and 2 when suspended; the dates
 * bound the allowed window, null leaving a side open. The b flags pick the columns
 * DependencyRuleUpdate writes besides the state.
 */
public class DepRuleModel implements Serializable {

	public String stName = null;
	public String stDescr = null;
	public String stType = null;
	public int tState;
	public Date dtStart = null;
	public Date dtEnd = null;

	public boolean bDescr = false;
	public boolean bType = false;
	public boolean bState = false;
	public boolean bStart = false;
	public boolean bEnd = false;

	public DepRuleModel(String stName) {
		this.stName = stName;
	}
}
