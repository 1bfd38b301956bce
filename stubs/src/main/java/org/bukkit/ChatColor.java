// Stand-in for the game server's API: the colour codes the plug-in uses.
package org.bukkit;

public enum ChatColor{
	YELLOW('e'), GOLD('6'), WHITE('f'), RED('c');
	private final char code;
	ChatColor(char code){
		this.code = code;
	}
	@Override
	public String toString(){
		return "\u00A7" + code;
	}
}
