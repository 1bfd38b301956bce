package com.talvelia.v;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Registers itself with the plugin manager in the constructor, so creating an instance is all that
 * is needed to start receiving events.
 */
public class ListeningClass implements Listener{
	public ListeningClass(Vanish plugin){
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}
	@EventHandler
	public void chat(AsyncPlayerChatEvent e){
		// For a hidden sender, each recipient gets a copy sent by hand: players without hide.see
		// see the fake name, and the sender and hide.see holders see the real name. Clearing the
		// recipients afterwards stops the normal broadcast.
		// A sender who is also vanished is left to the vanished branch, so no fake name gives them away.
		if(Vanish.hidden.contains(e.getPlayer().getName()) && !Vanish.vanished.contains(e.getPlayer())){
			for(Player pl : e.getRecipients()){
				if(!pl.getPlayer().hasPermission("bettervanish.hide.see") && !pl.getName().equals(e.getPlayer().getName())){
					pl.sendMessage("<"+Vanish.hiddenName.get(e.getPlayer().getName())+"> " + e.getMessage());
				}else{
					pl.sendMessage("[" + e.getPlayer().getName()+ "] " + e.getMessage());
				}
			}
			e.getRecipients().clear();
		}
		// For a vanished sender, only vanish.see holders and the sender get the line, and everyone
		// else is dropped.
		if(Vanish.vanished.contains(e.getPlayer())){
			for(Player pl : e.getRecipients()){
				if(pl.getPlayer().hasPermission("bettervanish.vanish.see") || pl.getName().equals(e.getPlayer().getName())){
					pl.sendMessage("[" + e.getPlayer().getName()+ "] "  + e.getMessage());
				}
			}
			e.getRecipients().clear();
		}
	}
	@SuppressWarnings("deprecation")
	@EventHandler
	public void onJoin(PlayerJoinEvent e){
		// A newcomer must not see anyone already vanished, unless they hold vanish.see.
		for(int i = 0; i < Vanish.vanished.size() && !e.getPlayer().hasPermission("bettervanish.vanish.see"); i++){
			e.getPlayer().hidePlayer(Vanish.vanished.get(i));
		}
		if(e.getPlayer().isOp()){
			if(Vanish.updateAvailable){
				e.getPlayer().sendMessage(Vanish.prefix + "An Update Is Avaliable Please Visit " + Vanish.updateLink + " If You Would Like To Update");
			}
			if(Vanish.messageAvailable && e.getPlayer().isOp()){
				e.getPlayer().sendMessage(Vanish.MSGprefix + Vanish.message);
			}
		}
	}
	@EventHandler
	public void onQuit(PlayerQuitEvent e){
		// Leaving clears the player's entry, so no vanish or hide state carries over to the next
		// login.
		if(Vanish.vanished.contains(e.getPlayer())){
			e.setQuitMessage("");
			Vanish.vanished.remove(e.getPlayer());
			Vanish.hidden.remove(e.getPlayer().getName());
			for(Player pl : Bukkit.getOnlinePlayers()){
				pl.showPlayer(e.getPlayer());
			}
		}else if(Vanish.hidden.contains(e.getPlayer().getName())){
			e.setQuitMessage(ChatColor.YELLOW + Vanish.hiddenName.get(e.getPlayer().getName()) + " has left the game.");
			Vanish.hidden.remove(e.getPlayer().getName());
		}
	}
}
