// Stand-in for the game server (the host's part only): loads the plug-in that plugin.yml names,
// then plays console lines: join NAME [op], perm NAME NODE true|false, NAME /COMMAND ARGS,
// NAME TEXT (chat), list NAME, quit NAME, stop.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server{
	private final List<Player> players = new ArrayList<Player>();
	private final Set<String> commands = new HashSet<String>();
	private final PluginManager pluginManager = new PluginManager();
	public final JavaPlugin plugin;
	public Server() throws Exception{
		Bukkit.server = this;
		String main = null;
		boolean inCommands = false;
		try(BufferedReader in = new BufferedReader(new InputStreamReader(Server.class.getClassLoader().getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8))){
			for(String line; (line = in.readLine()) != null;){
				if(!line.startsWith(" ")){
					inCommands = line.startsWith("commands:");
				}
				if(line.startsWith("main:")){
					main = line.substring(5).trim();
				}else if(inCommands && line.matches("  \\S+:.*")){
					commands.add(line.substring(2, line.indexOf(':')));
				}
			}
		}
		plugin = (JavaPlugin)Class.forName(main).getDeclaredConstructor().newInstance();
		plugin.onEnable();
	}
	public List<Player> getOnlinePlayers(){
		// Returns the live mutable list, where Bukkit gives an unmodifiable view.
		return players;
	}
	/**
	 * Matches only the exact, case-sensitive name, while Bukkit's getPlayer also accepts a
	 * case-insensitive name prefix.
	 */
	public Player getPlayer(String name){
		for(Player player : players){
			if(player.getName().equals(name)){
				return player;
			}
		}
		return null;
	}
	public PluginManager getPluginManager(){
		return pluginManager;
	}
	/**
	 * Plays one console line; false once the server has stopped.
	 */
	public boolean play(String line) throws Exception{
		String[] words = line.trim().split(" +");
		if(words[0].equals("stop")){
			plugin.onDisable();
			return false;
		}else if(words[0].equals("join")){
			Player player = new Player(words[1], words.length > 2 && words[2].equals("op"));
			players.add(player);
			pluginManager.callEvent(new PlayerJoinEvent(player));
		}else if(words[0].equals("perm")){
			getPlayer(words[1]).setPermission(words[2], Boolean.parseBoolean(words[3]));
		}else if(words[0].equals("list")){
			Player viewer = getPlayer(words[1]);
			List<String> seen = new ArrayList<String>();
			for(Player player : players){
				if(viewer.canSee(player)){
					seen.add(player.getName());
				}
			}
			System.out.println(words[1] + " sees " + seen);
		}else if(words[0].equals("quit")){
			Player player = getPlayer(words[1]);
			PlayerQuitEvent event = new PlayerQuitEvent(player, ChatColor.YELLOW + player.getName() + " left the game.");
			pluginManager.callEvent(event);
			players.remove(player);
			if(event.getQuitMessage() != null && !event.getQuitMessage().isEmpty()){
				for(Player other : players){
					other.sendMessage(event.getQuitMessage());
				}
			}
		}else if(words[1].startsWith("/")){
			String name = words[1].substring(1);
			if(commands.contains(name)){
				plugin.onCommand(getPlayer(words[0]), new Command(name), name, Arrays.copyOfRange(words, 2, words.length));
			}else{
				getPlayer(words[0]).sendMessage("Unknown command.");
			}
		}else{
			String text = line.trim().substring(words[0].length()).trim();
			Set<Player> recipients = new LinkedHashSet<Player>(players);
			pluginManager.callEvent(new AsyncPlayerChatEvent(getPlayer(words[0]), text, recipients));
			for(Player recipient : recipients){
				// Every recipient gets a fixed <name> text line, while Bukkit builds the line from
				// the chat event's format.
				recipient.sendMessage("<" + words[0] + "> " + text);
			}
		}
		return true;
	}
	public static void main(String[] args) throws Exception{
		Server server = new Server();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		do{
			line = in.readLine();
		}while(server.play(line == null ? "stop" : line));
	}
}
