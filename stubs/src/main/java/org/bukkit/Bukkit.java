// Stand-in for the game server's API: the static door to the running stand-in Server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

public final class Bukkit{
	static Server server;
	public static Server getServer(){
		return server;
	}
	public static Collection<Player> getOnlinePlayers(){
		return server.getOnlinePlayers();
	}
	public static Player getPlayer(String name){
		return server.getPlayer(name);
	}
}
