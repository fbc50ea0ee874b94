/*
 * Holds a rule's parameter types in declaration order plus an optional return type, each resolved
 * by name through WFRRuleType.get; returnType stays null until setReturnType is called.
 */
package wfr.rules;

import java.util.ArrayList;
import java.util.List;

public class WFRRuleMetaData
{
	private List<WFRRuleType> types;
	private WFRRuleType returnType;
	
	public WFRRuleMetaData()
	{
		this.types = new ArrayList<WFRRuleType>();
	}
	
	public WFRRuleType get(int position)
	{
		return this.types.get(position);
	}
	
	public WFRRuleType getReturnType()
	{
		return this.returnType;
	}
	
	public void add(String type)
	{
		this.types.add(WFRRuleType.get(type));
	}
	
	public void setReturnType(String type)
	{
		this.returnType = WFRRuleType.get(type);
	}
	
	public int size()
	{
		return this.types.size();
	}
}
