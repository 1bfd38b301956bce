// Stand-in for the game server's API: the base class of a plug-in.
package org.bukkit.plugin.java;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public abstract class JavaPlugin{
	private final Logger logger = Logger.getLogger(getClass().getSimpleName());
	public void onEnable(){
	}
	public void onDisable(){
	}
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
		return false;
	}
	public Server getServer(){
		return Bukkit.getServer();
	}
	public Logger getLogger(){
		return logger;
	}
}
