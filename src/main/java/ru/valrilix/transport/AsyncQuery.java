/*
 * Captures the status and quid of a pending action and rebuilds its request node with mode=async
 * and that quid; both values default to 0.
 */
package ru.valrilix.transport;

import ru.valrilix.network.Node;
import ru.valrilix.network.XMLInputStream;

public class AsyncQuery {

	public AsyncQuery(String node,XMLInputStream xml){
		this.node=node;
		status=xml.getIntValue("status", 0);
		quid=xml.getLongValue("quid", 0);
	}
	public String node;
	public int status;
	public long quid;
	public Node getNode(){
		return new Node(this.node).addAttribute("mode", "async").addAttribute("quid", this.quid);
	}
}
