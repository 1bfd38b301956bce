// Stand-in for the game server's API: an event about one player.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public abstract class PlayerEvent{
	private final Player player;
	public PlayerEvent(Player player){
		this.player = player;
	}
	public Player getPlayer(){
		return player;
	}
}
