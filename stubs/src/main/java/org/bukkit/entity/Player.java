// Stand-in for the game server's API: an online player, who keeps and prints every message received.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender{
	private final String name;
	private final boolean op;
	private final Map<String, Boolean> permissions = new HashMap<String, Boolean>();
	// Kept by name, as the server keeps a player hidden across that player's logins.
	private final Set<String> hiddenPlayers = new HashSet<String>();
	public final List<String> messages = new ArrayList<String>();
	public Player(String name, boolean op){
		this.name = name;
		this.op = op;
	}
	public String getName(){
		return name;
	}
	public boolean isOp(){
		return op;
	}
	public void setPermission(String node, boolean value){
		permissions.put(node, value);
	}
	public boolean hasPermission(String node){
		return permissions.getOrDefault(node, op);
	}
	public void sendMessage(String message){
		messages.add(message);
		System.out.println("to " + name + ": " + message);
	}
	public Player getPlayer(){
		return this;
	}
	public boolean isOnline(){
		return Bukkit.getOnlinePlayers().contains(this);
	}
	public void hidePlayer(Player player){
		hiddenPlayers.add(player.getName());
	}
	public void showPlayer(Player player){
		hiddenPlayers.remove(player.getName());
	}
	public boolean canSee(Player player){
		return !hiddenPlayers.contains(player.getName());
	}
}
