/*
 * Drives the Vanish plug-in through the stub Server with console lines, then checks the plug-in's
 * static state, what each player was sent and who can see whom. Before every test, start clears
 * that static state and writes the names and update files into a temporary folder. It points the
 * vanish.namesUrl and vanish.updateUrl properties at those files and then builds a Server, whose
 * constructor enables the plug-in. The same three players then join: alice as op, bob with no
 * rights, and carol with both see permissions.
 */
package com.talvelia.v;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VanishTest{
	/**
	 * The yellow colour code, the same string the stub ChatColor.YELLOW gives, which starts every
	 * join and leave line.
	 */
	static final String Y = "\u00A7e";
	static final List<String> log = new ArrayList<String>();
	/**
	 * The stub JavaPlugin names its logger after the plug-in's simple class name, so a plug-in
	 * class named Vanish logs here, and the handler below copies each message into log.
	 */
	static final Logger logger = Logger.getLogger("Vanish");
	static{
		logger.addHandler(new Handler(){
			public void publish(LogRecord record){
				log.add(record.getMessage());
			}
			public void flush(){
			}
			public void close(){
			}
		});
	}
	@TempDir
	Path dir;
	Server server;
	@BeforeEach
	void start() throws Exception{
		start("Zed Kim_J Zed", "0.5 http://example.org/new_build true Hello_ops");
	}
	void start(String names, String update) throws Exception{
		// Vanish keeps its state in static fields, which outlive each Server, so they are reset
		// before the next Server enables the plug-in.
		Vanish.vanished.clear();
		Vanish.hidden.clear();
		Vanish.hiddenName.clear();
		Vanish.names.clear();
		Vanish.updateAvailable = Vanish.messageAvailable = false;
		Vanish.message = Vanish.updateLink = "";
		log.clear();
		// A null names argument points the URL at a file that is never written, so reading the
		// names fails; unreadableNamesAndNoUpdateStillEnable relies on this.
		System.setProperty("vanish.namesUrl", names == null ? dir.resolve("none").toUri().toString() : Files.writeString(dir.resolve("names"), names).toUri().toString());
		System.setProperty("vanish.updateUrl", Files.writeString(dir.resolve("update"), update).toUri().toString());
		// Must come after both properties are set, because building the Server enables the
		// plug-in, and the names are already loaded by the time the first assertions run.
		server = new Server();
		// carol is given both see nodes explicitly, since with no entry the stub Player's
		// hasPermission falls back to op.
		play("join alice op", "join bob", "join carol", "perm carol bettervanish.vanish.see true", "perm carol bettervanish.hide.see true");
	}
	void play(String... lines) throws Exception{
		for(String line : lines){
			server.play(line);
		}
	}
	Player p(String name){
		return Bukkit.getPlayer(name);
	}
	@Test
	void enableReadsBothFilesAndDisableSaysSo() throws Exception{
		// Duplicates are kept and underscores in names stay as they are, so Zed appears twice and
		// Kim_J is unchanged.
		assertEquals(List.of("Zed", "Kim_J", "Zed"), Vanish.names);
		assertTrue(Vanish.updateAvailable && Vanish.messageAvailable);
		// In the update line, underscores do become spaces: new_build turns into new build, and
		// Hello_ops into Hello ops.
		assertEquals("http://example.org/new build", Vanish.updateLink);
		assertEquals("Hello ops", Vanish.message);
		assertTrue(log.contains("Plugin Has Been Enabled"));
		// play returns false only for stop, and only after onDisable has run.
		assertFalse(server.play("stop"));
		assertTrue(log.contains("Plugin Has Been Disabled"));
	}
	@Test
	void vanishAndComeBack() throws Exception{
		play("alice /vanish");
		assertTrue(Vanish.vanished.contains(p("alice")));
		// bob lacks the vanish see node, so alice is hidden from him and he gets a fake leave
		// line; carol holds the node and gets the notice instead.
		assertFalse(p("bob").canSee(p("alice")));
		assertTrue(p("carol").canSee(p("alice")));
		assertTrue(p("bob").messages.contains(Y + "alice left the game."));
		assertTrue(p("carol").messages.contains(Vanish.prefix + "alice Is Now Vanished."));
		play("alice /vanish");
		assertTrue(Vanish.vanished.isEmpty());
		assertTrue(p("bob").canSee(p("alice")));
		assertTrue(p("bob").messages.contains(Y + "alice joined the game."));
		assertTrue(p("carol").messages.contains(Vanish.prefix + "alice Is No Longer Vanished."));
	}
	@Test
	void vanishAnotherPlayer() throws Exception{
		play("join dave", "alice /vanish bob");
		assertTrue(Vanish.vanished.contains(p("bob")));
		assertFalse(p("dave").canSee(p("bob")));
		assertTrue(p("carol").canSee(p("bob")));
		// Vanishing someone else notifies the target, while dave, who has no see node, gets the
		// fake leave line.
		assertEquals(Vanish.prefix + "You Have Now Been Vanished. POOF", last("bob"));
		assertEquals(Y + "bob left the game.", last("dave"));
		play("alice /vanish bob");
		assertTrue(Vanish.vanished.isEmpty());
		assertTrue(p("dave").canSee(p("bob")));
		assertEquals(Y + "bob joined the game.", last("dave"));
	}
	@Test
	void hideUnderRandomOrGivenName() throws Exception{
		play("alice /hide");
		String fake = Vanish.hiddenName.get("alice");
		assertTrue(Vanish.names.contains(fake));
		// bob's whole list is exactly these two lines, so hiding sends him nothing else.
		assertEquals(List.of(Y + "alice left the game.", Y + fake + " joined the game."), p("bob").messages);
		assertTrue(p("carol").messages.contains(Vanish.prefix + "alice Is Hidden His Fake Name Is " + fake + "."));
		play("alice /hide");
		assertTrue(Vanish.hidden.isEmpty());
		// Entries 2 and 3 come right after the two lines from the first /hide.
		assertEquals(List.of(Y + fake + " left the game.", Y + "alice joined the game."), p("bob").messages.subList(2, 4));
		play("alice /hide Shadow");
		assertEquals("Shadow", Vanish.hiddenName.get("alice"));
	}
	@Test
	void hiddenChatShowsFakeNameToOthers() throws Exception{
		play("alice /hide Shadow", "alice hi there");
		// bob sees the fake name in the stub's <name> form, while the sender and carol, who holds
		// the hide see node, get the real name in brackets.
		assertEquals("<Shadow> hi there", last("bob"));
		assertEquals("[alice] hi there", last("carol"));
		assertEquals("[alice] hi there", last("alice"));
	}
	@Test
	void vanishedChatReachesOnlySeers() throws Exception{
		play("alice /vanish", "alice hi");
		// bob's last line is still the leave line, so the chat never reached him.
		assertEquals(Y + "alice left the game.", last("bob"));
		assertEquals("[alice] hi", last("carol"));
		assertEquals("[alice] hi", last("alice"));
		play("alice /hide Shadow");
		// Counted after /hide, since that command may itself message bob; a vanished player's chat
		// must add nothing even while hidden.
		int seen = p("bob").messages.size();
		play("alice hi again");
		assertEquals(seen, p("bob").messages.size());
		assertEquals("[alice] hi again", last("carol"));
	}
	@Test
	void joinHidesVanishedAndTellsOpsOnly() throws Exception{
		play("alice /vanish", "join dave", "join erin op");
		assertFalse(p("dave").canSee(p("alice")));
		assertTrue(p("erin").canSee(p("alice")));
		// dave joins without op and gets nothing; erin, an op, gets exactly the update and message
		// lines and no vanish notice.
		assertTrue(p("dave").messages.isEmpty());
		assertEquals(List.of(Vanish.prefix + "An Update Is Avaliable Please Visit http://example.org/new build If You Would Like To Update", Vanish.MSGprefix + "Hello ops"), p("erin").messages);
	}
	@Test
	void quitClearsVanishedAndHidden() throws Exception{
		play("join dave op", "alice /hide Ghost", "alice /vanish", "dave /hide Shadow", "quit alice", "quit dave");
		List<String> bob = p("bob").messages;
		// alice quit while vanished, so bob's last two lines come only from dave's hide and quit,
		// both under the fake name.
		assertEquals(List.of(Y + "Shadow joined the game.", Y + "Shadow has left the game."), bob.subList(bob.size() - 2, bob.size()));
		assertTrue(Vanish.vanished.isEmpty() && Vanish.hidden.isEmpty());
		play("join alice op");
		// The stub Player keeps hidden players by name across logins, so this shows that quitting
		// also undid alice's vanish.
		assertTrue(p("bob").canSee(p("alice")));
	}
	@Test
	void refusals() throws Exception{
		play("bob /vanish", "perm alice bettervanish.hide false", "alice /hide", "alice /vanish dave");
		// alice's last reply is the offline-target refusal, so her earlier /hide refusal is
		// checked with contains.
		assertEquals(Vanish.prefix + "\u00A7cYou Do Not Have Permission To Use This Command", last("bob"));
		assertEquals(Vanish.prefix + "\u00A7cPlayer Is Not Online", last("alice"));
		assertTrue(p("alice").messages.contains(Vanish.prefix + "\u00A7cYou Do Not Have Permission To Use This Command"));
		assertTrue(Vanish.vanished.isEmpty() && Vanish.hidden.isEmpty());
	}
	@Test
	void unreadableNamesAndNoUpdateStillEnable() throws Exception{
		// A 0.4 line is expected not to flag an update, while its message part still loads.
		start(null, "0.4 http://example.org/x true Hello_ops");
		assertTrue(Vanish.names.isEmpty());
		assertFalse(Vanish.updateAvailable);
		assertEquals("Hello ops", Vanish.message);
		assertTrue(log.contains("Plugin Has Been Enabled"));
		play("alice /hide");
		assertEquals(Vanish.prefix + "\u00A7cNo Fake Names Are Available, Type One After /hide", last("alice"));
		assertTrue(Vanish.hidden.isEmpty());
	}
	String last(String name){
		List<String> messages = p(name).messages;
		// Throws if the player has received nothing.
		return messages.get(messages.size() - 1);
	}
}
