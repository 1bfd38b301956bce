/*
 * Runs a server plugin that keeps two kinds of state in static collections: vanished players,
 * hidden from anyone without bettervanish.vanish.see, and hidden players, who chat under a fake
 * name. On enable it registers the chat, join and quit listener, loads a pool of fake names from a
 * URL, and reads a remote file that may announce an update and a message. The /vanish and /hide
 * commands change membership in these collections and broadcast fake join and leave lines, so
 * others believe the player came or went. The listener reads the same static fields to rewrite
 * chat, hide vanished players from newcomers and undo vanishing on quit.
 */
package com.talvelia.v;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Scanner;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Vanish extends JavaPlugin{
	public static String prefix = ChatColor.YELLOW + "[" + ChatColor.GOLD + "Vanish" + ChatColor.YELLOW + "] " + ChatColor.WHITE;
	public static String MSGprefix = ChatColor.YELLOW + "[" + ChatColor.GOLD + "Message" + ChatColor.YELLOW + "] " + ChatColor.WHITE;
	/**
	 * Holds Player objects rather than names, so membership checks here and in the listener go by
	 * the player object, and quitting removes the entry.
	 */
	public static ArrayList<Player> vanished = new ArrayList<Player>();
	public static ArrayList<String> hidden = new ArrayList<String>();
	/**
	 * Maps a real player name to the fake name used while hidden; /hide removes the entry when it
	 * unhides the player, after the fake leave line has used it.
	 */
	public static HashMap<String, String> hiddenName = new HashMap<String, String>();
	/**
	 * Pool of fake names filled by registerNames; it stays empty if the download fails, which
	 * /hide checks before drawing a random name.
	 */
	public static ArrayList<String> names = new ArrayList<String>();
	private static Random r = new Random();
	public static boolean updateAvailable = false;
	public static boolean messageAvailable = false;
	/**
	 * Both message and updateLink stay empty unless the remote file supplies them.
	 */
	public static String message = "";
	public static String updateLink = "";
	/**
	 * Compared against the first remote token. For example, a remote value of 0.5 is greater than
	 * 0.4 and sets updateAvailable.
	 */
	private static Double version = 0.4;
	@Override
	public void onEnable(){
		// Constructing the listener registers it with the plugin manager, so chat, join and quit
		// events are handled from this point on.
		new ListeningClass(this);
		try {
			// A failed name download is only printed; the plugin keeps running with an empty names
			// pool.
			registerNames();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		Scanner s = null;
		try{
			// The system property vanish.updateUrl overrides the default address; if opening the
			// stream fails, s stays null and the whole remote check is skipped.
			URL url = new URL(System.getProperty("vanish.updateUrl", "https://www.dropbox.com/s/bqjpzxdmx0d0h9q/VanishPlugin.txt?dl=1"));
			s = new Scanner(url.openStream());
		}catch(IOException e){
			e.printStackTrace();
		}
		// Remote file: latest version, update link, message flag, message (underscores stand for spaces)
		if(s != null){
			// Tokens are split on whitespace, and the link token is consumed on both branches so
			// the next read lands on the message flag; for example, a remote 0.4 against 0.4 is
			// not greater, so the link is read and thrown away.
			if(Double.parseDouble(s.next()) > version){
				updateAvailable = true;
				updateLink = s.next();
				updateLink = updateLink.replace("_", " ");
				getLogger().info("An Update Is Avaliable Please Visit " + updateLink + " If You Would Like To Update");
			}else{
				s.next();
			}
			// Boolean.parseBoolean is true only for the text true in any case; any other token
			// leaves messageAvailable false and the message token unread.
			if(Boolean.parseBoolean(s.next())){
				messageAvailable = true;
				message = s.next();
				message = message.replace("_", " ");
				getLogger().info(MSGprefix + message);
			}
			s.close();
		}
		getLogger().info("Plugin Has Been Enabled");
	}
	@Override
	public void onDisable(){
		getLogger().info("Plugin Has Been Disabled");
	}
	@SuppressWarnings("deprecation")
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		// Both /vanish forms need a sender who is a player, an op and holds bettervanish.vanish;
		// any other sender falls through to the permission message at the end.
		if(cmd.getName().equalsIgnoreCase("vanish") && sender instanceof Player && sender.isOp() && sender.hasPermission("bettervanish.vanish")){
			if(args.length == 0){
				// With no argument the command toggles the sender: a vanished sender is removed
				// and shown again, and any other sender is added and hidden.
				if(vanished.contains(sender)){
					vanished.remove(sender);
					sender.sendMessage(prefix + "You Are No Longer Vanished.");
					// The notice goes only to vanish.see holders, while visibility changes and
					// fake join lines go only to players without it, since holders were never
					// hidden from.
					for(Player player : Bukkit.getOnlinePlayers()){
						if(player.getName() != sender.getName()){
							if(player.hasPermission("bettervanish.vanish.see")){
								player.sendMessage(prefix + sender.getName() + " Is No Longer Vanished.");
							}
						}
					}
					for(Player player : Bukkit.getServer().getOnlinePlayers()){
						if(player.getName() != sender.getName()){
							if(!player.hasPermission("bettervanish.vanish.see")){
								player.showPlayer((Player)sender);
							}
						}
					}
					for(Player player : Bukkit.getOnlinePlayers()){
						if(player.getName() != sender.getName()){
							if(!player.hasPermission("bettervanish.vanish.see")){
								player.sendMessage(ChatColor.YELLOW + sender.getName() + " joined the game.");
							}
						}
					}
					return true;
				}else{
					// Players who join later are kept from seeing the sender by the join listener,
					// which walks this list.
					vanished.add((Player)sender);
					sender.sendMessage(prefix + "You Have Now Been Vanished. POOF");
					for(Player player : Bukkit.getOnlinePlayers()){
						if(player.getName() != sender.getName()){
							if(player.hasPermission("bettervanish.vanish.see")){
								player.sendMessage(prefix + sender.getName() + " Is Now Vanished.");
							}
						}
					}
					for(Player player : Bukkit.getServer().getOnlinePlayers()){
						if(player.getName() != sender.getName()){
							if(!player.hasPermission("bettervanish.vanish.see")){
								player.hidePlayer((Player)sender);
							}
						}
					}
					for(Player player : Bukkit.getOnlinePlayers()){
						if(player.getName() != sender.getName()){
							if(!player.hasPermission("bettervanish.vanish.see")){
								// The fake left line makes players who can no longer see the
								// sender believe they logged out.
								player.sendMessage(ChatColor.YELLOW + sender.getName() + " left the game.");
							}
						}
					}
					return true;
				}
			}else if(args.length == 1 && sender.hasPermission("bettervanish.vanish.others")){
					// A null lookup or an offline player gets the Not Online reply and nothing
					// changes.
					if(Bukkit.getPlayer(args[0]) != null && Bukkit.getPlayer(args[0]).isOnline()){
						if(vanished.contains(Bukkit.getPlayer(args[0]))){
							vanished.remove(Bukkit.getPlayer(args[0]));
							Bukkit.getPlayer(args[0]).sendMessage(prefix + "You Are No Longer Vanished.");
							for(Player player : Bukkit.getOnlinePlayers()){
								if(player.getName() != Bukkit.getPlayer(args[0]).getName()){
									if(player.hasPermission("bettervanish.vanish.see")){
										player.sendMessage(prefix + Bukkit.getPlayer(args[0]).getName() + " Is No Longer Vanished.");
									}
								}
							}
							for(Player player : Bukkit.getServer().getOnlinePlayers()){
								if(player.getName() != Bukkit.getPlayer(args[0]).getName()){
									if(!player.hasPermission("bettervanish.vanish.see")){
										player.showPlayer(Bukkit.getPlayer(args[0]));
									}
								}
							}
							for(Player player : Bukkit.getOnlinePlayers()){
								if(player.getName() != Bukkit.getPlayer(args[0]).getName()){
									if(!player.hasPermission("bettervanish.vanish.see")){
										player.sendMessage(ChatColor.YELLOW + Bukkit.getPlayer(args[0]).getName() + " joined the game.");
									}
								}
							}
							return true;
						}else{
							vanished.add(Bukkit.getPlayer(args[0]));
							Bukkit.getPlayer(args[0]).sendMessage(prefix + "You Have Now Been Vanished. POOF");
							for(Player player : Bukkit.getOnlinePlayers()){
								if(player.getName() != Bukkit.getPlayer(args[0]).getName()){
									if(player.hasPermission("bettervanish.vanish.see")){
										player.sendMessage(prefix + Bukkit.getPlayer(args[0]).getName() + " Is Now Vanished.");
									}
								}
							}
							for(Player player : Bukkit.getServer().getOnlinePlayers()){
								if(player.getName() != Bukkit.getPlayer(args[0]).getName()){
									if(!player.hasPermission("bettervanish.vanish.see")){
										player.hidePlayer(Bukkit.getPlayer(args[0]));
									}
								}
							}
							for(Player player : Bukkit.getOnlinePlayers()){
								if(player.getName() != Bukkit.getPlayer(args[0]).getName()){
									if(!player.hasPermission("bettervanish.vanish.see")){
										player.sendMessage(ChatColor.YELLOW + Bukkit.getPlayer(args[0]).getName() + " left the game.");
									}
								}
							}
							return true;
						}
					}else{
						sender.sendMessage(prefix + ChatColor.RED + "Player Is Not Online");
					}
			}
			// Also reached with two or more arguments, or one argument without vanish.others,
			// which end without any reply.
			return true;
		}else if(cmd.getName().equalsIgnoreCase("hide") && sender instanceof Player && sender.isOp() && sender.hasPermission("bettervanish.hide")){
			// A fake name is picked only when the player is being hidden, either at random or from
			// the argument. An empty pool (a failed name download) asks for a fake name instead.
			if(args.length == 0){
				if(!hidden.contains(sender.getName())){
					if(names.isEmpty()){
						sender.sendMessage(prefix + ChatColor.RED + "No Fake Names Are Available, Type One After /hide");
						return true;
					}
					// r.nextInt(names.size()) gives an index from zero to size minus one; with
					// three names it picks 0, 1 or 2.
					hiddenName.put(sender.getName(), names.get(r.nextInt(names.size())));
				}
			}else if(args.length == 1 && !hidden.contains(sender.getName())){
				hiddenName.put(sender.getName(), args[0]);
			}
			// Whether the player was already hidden decides the branch; the fake-name puts above
			// run only when they were not, so an unhide keeps the stored fake name for its leave
			// line.
			if(hidden.contains(sender.getName())){
				hidden.remove(sender.getName());
				sender.sendMessage(prefix + "You Are No Longer Hidden.");
				for(Player player : Bukkit.getOnlinePlayers()){
					if(player.getName() != sender.getName()){
						if(player.hasPermission("bettervanish.hide.see")){
							player.sendMessage(prefix + sender.getName() + " Is No Longer Hidden");
						}
					}
				}
				for(Player player : Bukkit.getOnlinePlayers()){
					if(!(player.getName() == sender.getName() && sender.hasPermission("bettervanish.hide.see"))){
						player.sendMessage(ChatColor.YELLOW + hiddenName.get(sender.getName()) + " left the game.");
					}
				}
				// The fake name is dropped only after its leave line is sent; removing it earlier
				// would make that line print null.
				hiddenName.remove(sender.getName());
				for(Player player : Bukkit.getOnlinePlayers()){
					if(!(player.getName() == sender.getName() && sender.hasPermission("bettervanish.hide.see"))){
						player.sendMessage(ChatColor.YELLOW + sender.getName() + " joined the game.");
					}
				}
				return true;
			}else{
				// Adding the name makes the chat listener send this player's messages under the
				// fake name.
				hidden.add(sender.getName());
				sender.sendMessage(prefix + "You Are Now Hidden. Your New Name Is " + hiddenName.get(sender.getName()) + ".");
				for(Player player : Bukkit.getOnlinePlayers()){
					if(player.getName() != sender.getName()){
						if(player.hasPermission("bettervanish.hide.see")){
							player.sendMessage(prefix + sender.getName() + " Is Hidden His Fake Name Is " + hiddenName.get(sender.getName()) + ".");
						}
					}
				}
				for(Player player : Bukkit.getOnlinePlayers()){
					if(!(player.getName() == sender.getName() && sender.hasPermission("bettervanish.hide.see"))){
						player.sendMessage(ChatColor.YELLOW + sender.getName() + " left the game.");
					}
				}
				for(Player player : Bukkit.getOnlinePlayers()){
					if(!(player.getName() == sender.getName() && sender.hasPermission("bettervanish.hide.see"))){
						// The fake name joins right after the real name leaves, so other players
						// see one player swapped for another.
						player.sendMessage(ChatColor.YELLOW + hiddenName.get(sender.getName()) + " joined the game.");
					}
				}
				return true;
			}
		}
		sender.sendMessage(prefix + ChatColor.RED + "You Do Not Have Permission To Use This Command");
		return true;
	}
	/**
	 * Reads whitespace-separated tokens from the names URL, which the vanish.namesUrl property can
	 * override, and appends each to names; a second call would add the whole pool again.
	 */
	public void registerNames() throws IOException{
		URL url = new URL(System.getProperty("vanish.namesUrl", "http://pastebin.com/raw/MQeZjhrp"));
		Scanner s = new Scanner(url.openStream());
		while(s.hasNext()){
			names.add(s.next());
		}
		s.close();
	}
}
