/*
 * Chat message with sender, recipient, content and time as strings that start empty, not null.
 */
package com.mirerio.yuanhe.entity;

public class ChatMessageEntity {

	public String SourceUserID="";
	public String SourceUserName="";
	public String SourceNavigationUrl = "";
	public String TargetUserName = "";
	public String TargetNavigationUrl = "";
	public String Content = "";
	public String OccurTime = "";
}
