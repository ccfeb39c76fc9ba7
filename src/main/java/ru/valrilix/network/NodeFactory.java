/*
 * Builds the XML request trees sent to the server and turns them into bytes prefixed with an XML
 * declaration. getRequestTemplate assembles a request node with client and auth children and
 * remembers the Auth it used, which current() then returns.
 */
package ru.valrilix.network;

import ru.valrilix.settings.App;
import ru.valrilix.transport.Auth;

public class NodeFactory {
	private App app;
	private String version;
	private Auth cAuth;

	public NodeFactory(App ctx, String version) {
		this.app = ctx;
		this.version = version;
	}

	public Auth current() {
		return this.cAuth;
	}

	public String getHeader() {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
	}

	private Node getAuthNode(String login, String pass) {
		return new Node("auth").addAttribute("signAlg", "MD5").addAttribute(
				"sign", pass).addAttribute("login", login);
	}

	private Node getClientNode(String terminal) {
		final Node _n = new Node("client")
				.addAttribute("terminal", terminal)
				.addAttribute("software", version)
				.addAttribute("timezone",
						"GMT" + app.getCurrentGMT());
		System.out.println("NodeFactory.getClientNode() " + app.getCurrentGMT());
		return _n;
	}

	public Node getBalanceRequest() {

		// addNode returns the child, so back() climbs to the agents root, giving
		// <agents><getBalance/></agents>.
		return new Node("agents").addNode("getBalance").back();
	}

	public Node getRequestTemplate(Auth au) {
		this.cAuth = au;
		Node nd = new Node("request");

		nd.addNode(this.getClientNode(au.terminal));
		nd.addNode(this.getAuthNode(au.login, au.md5pass));

		return nd;

	}


	public byte[] compileNode(Node nd) {
		String str = this.getHeader() + nd.toString();
		byte[] bs;
		try {
			// If the UTF-8 conversion throws, this falls back to the platform default charset.
			bs = str.getBytes("UTF-8");
		} catch (Exception _ex) {
			bs = str.getBytes();
		}
		return bs;		
	}

}
