/*
 * Builds and tracks nametag teams for a Bukkit server: one team per permission group, plus a
 * personal team for each player who has their own stored entry. Prefixes, suffixes and permissions
 * come from the MySQL managers or from the YAML files, depending on the MySQL.Enabled config flag.
 * loadGroups has to run first, because it tears down and refills the static maps that every other
 * method reads. setTeam then puts players into teams, and sendTeams pushes all cached teams to
 * viewers.
 */
package de.sydetra.nametags.scoreboard;

import de.sydetra.nametags.NameTags;
import de.sydetra.nametags.mysql.GroupManager;
import de.sydetra.nametags.mysql.PlayerManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class ScoreboardUtils {

	/**
	 * Maps a group name to its team. The value can be null if creating the team threw.
	 */
	public static HashMap<String, ScoreboardTeam> teams = new HashMap<String, ScoreboardTeam>();

	/**
	 * Maps a player's UUID string to that player's personal team, which is named after the
	 * player's name rather than the UUID.
	 */
	public static HashMap<String, ScoreboardTeam> pteams = new HashMap<String, ScoreboardTeam>();

	/**
	 * Maps a group name to the permission node a player needs to get that group.
	 */
	public static HashMap<String, String> groups = new HashMap<String, String>();
	
	/**
	 * Holds the raw prefix text with its '&' codes still untranslated. It holds "" when reading or
	 * applying the prefix threw.
	 */
	public static HashMap<String, String> prefixe = new HashMap<String, String>();
	
	public static HashMap<String, String> suffixe = new HashMap<String, String>();

	public static void loadGroups() {
		// Runs before the maps are cleared, since after the clear the old teams would no longer be
		// reachable for removal.
		removeTeams();
		groups.clear();
		teams.clear();
		pteams.clear();
		prefixe.clear();
		suffixe.clear();

		if (NameTags.getInstance().getConfig().getBoolean("MySQL.Enabled") == true) {

			for (String group : GroupManager.getGroups()) {
				
				String perm = GroupManager.getPermission(group);
				
				// Groups without a permission are skipped entirely, so they never get a team or a
				// cached prefix.
				if (perm != null) {
				
					groups.put(group, perm);
					ScoreboardTeam team = ScoreboardTeam.getTeam(group);
					if (team == null) {
						try {
							team = new ScoreboardTeam(group);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					try {
						try {
							// If the prefix is missing or setting it throws, the catch below
							// stores "" instead, so getPrefix still returns a string.
							team.setPrefix(ChatColor.translateAlternateColorCodes('&',
									GroupManager.getPrefix(group)));
							
							prefixe.put(group, GroupManager.getPrefix(group));
						} catch (Exception ex) {
							
							prefixe.put(group, "");
						}
						try
						{
							team.setSuffix(ChatColor.translateAlternateColorCodes('&',GroupManager.getSuffix(group)));
							suffixe.put(group, GroupManager.getSuffix(group));
						}
						catch(Exception ex)
						{
							
							suffixe.put(group, "");
						}
							
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					teams.put(group, team);	
				}
			}
		} else {

			// Same flow as the MySQL branch, but every value is read from the Groups section of
			// the groups YAML file.
			for (String group : NameTags.getInstance().groups.getConfigurationSection("Groups").getKeys(false)) {
				
				String perm = NameTags.getInstance().groups
				.getString("Groups." + group + ".Permission");
				
				if (perm != null) {
				
					groups.put(group, perm);
					ScoreboardTeam team = ScoreboardTeam.getTeam(group);
					if (team == null) {
						try {
							team = new ScoreboardTeam(group);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					try {
						try {
							team.setPrefix(ChatColor.translateAlternateColorCodes('&',
									NameTags.getInstance().groups
											.getString("Groups." + group + ".Prefix")));

							prefixe.put(group, NameTags.getInstance().groups
									.getString("Groups." + group + ".Prefix"));
							
						} catch (Exception ex) {
							prefixe.put(group, "");
						}
							
						try
						{
							team.setSuffix(ChatColor.translateAlternateColorCodes('&',NameTags.getInstance().groups
									.getString("Groups." + group + ".Suffix")));
							suffixe.put(group, NameTags.getInstance().groups
									.getString("Groups." + group + ".Suffix"));
						}
						
						catch(Exception ex)
						{
							suffixe.put(group, "");
						}
						
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					teams.put(group, team);
				}
			}

		}
	}

	/**
	 * A stored personal entry takes priority over any group. Only players without one are placed
	 * by permission through getGroup.
	 */
	public static void setTeam(Player p) throws Exception {
		if (hasPlayerTeam(p) == false) {
			String group = getGroup(p);

			if (group != null) {

				// A player who matches no group, or whose group has no team, is left without a
				// team and nothing is sent.
				if (teams.containsKey(group)) {
					ScoreboardTeam team = teams.get(group);
					if (!team.hasPlayer(p)) {
						team.addMember(p);
					}
					updateTeam(team);
				}
			}
		} else {

			String uuid = p.getUniqueId().toString();

			if (NameTags.getInstance().getConfig().getBoolean("MySQL.Enabled") == true) {
				// Refreshes the stored name on every call, so the stored entry follows name
				// changes under the same UUID.
				PlayerManager.setName(uuid, p.getName());
			} else {

				NameTags.getInstance().players.set("Players." + uuid + ".Name", p.getName());
			}

			// The personal team is built only once per UUID. Later calls reuse the cached team
			// without rereading the prefix or suffix.
			if (!pteams.containsKey(uuid)) {
				ScoreboardTeam team = ScoreboardTeam.getTeam(p.getName());
				if (team == null) {
					team = new ScoreboardTeam(p.getName());
				}

				try {

					if (NameTags.getInstance().getConfig().getBoolean("MySQL.Enabled") == true) {
						team.setPrefix(ChatColor.translateAlternateColorCodes('&', PlayerManager.getPrefix(uuid)));
					} else {
						team.setPrefix(ChatColor.translateAlternateColorCodes('&',
								NameTags.getInstance().players.getString("Players." + uuid + ".Prefix")));
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}

				try {
					if (NameTags.getInstance().getConfig().getBoolean("MySQL.Enabled") == true) {
						team.setSuffix(ChatColor.translateAlternateColorCodes('&', PlayerManager.getSuffix(uuid)));
					} else {
						team.setSuffix(ChatColor.translateAlternateColorCodes('&',
								NameTags.getInstance().players.getString("Players." + uuid + ".Suffix")));
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				pteams.put(uuid, team);
				if (!team.hasPlayer(p)) {
					team.addMember(p);
				}
				updateTeam(team);
			} else {

				ScoreboardTeam team = pteams.get(uuid);
				if (!team.hasPlayer(p)) {
					team.addMember(p);
				}
				updateTeam(team);

			}
		}
	}

	public static void updateTeam(ScoreboardTeam team) {
		team.update();
	}

	public static void setTeam() throws Exception {
		for (Player p : Bukkit.getOnlinePlayers()) {
			setTeam(p);
		}
	}

	/**
	 * Every group team and every personal team is updated and then sent to the single viewer p.
	 */
	public static void sendTeams(Player p) {
		for (String group : teams.keySet()) {
			ScoreboardTeam team = teams.get(group);
			if (team != null) {
				updateTeam(team);
				team.sendPlayer(p);
			}
		}

		for (String player : pteams.keySet()) {
			ScoreboardTeam team = pteams.get(player);
			if (team != null) {
				updateTeam(team);
				team.sendPlayer(p);
			}
		}
	}

	public static void sendTeams() {
		for (Player p : Bukkit.getOnlinePlayers()) {
			// Removes the teams from this viewer before sending them again, so the viewer gets
			// them fresh.
			removeTeams(p);
			sendTeams(p);
		}
	}

	public static String getGroup(Player p) {
		boolean found = false;
		String group_out = "";
		// the last matching group wins
		for (String group : groups.keySet()) {
			// An operator matches every group, so operators always end up in the last group
			// iterated.
			if (p.hasPermission(groups.get(group)) || p.isOp()) {
				group_out = group;
				found = true;
			}
		}
		if (found == true) {
			return group_out;
		}
		return null;
	}

	/**
	 * True when storage has an entry for this player's UUID, which is what marks the player for a
	 * personal team.
	 */
	public static boolean hasPlayerTeam(Player p) {

		if (NameTags.getInstance().getConfig().getBoolean("MySQL.Enabled") == true) {

			if (PlayerManager.hasPlayer(p.getUniqueId().toString())) {
				return true;
			} else {
				return false;
			}

		} else {

			if (NameTags.getInstance().players.contains("Players." + p.getUniqueId().toString())) {
				return true;
			} else {
				return false;
			}
		}

	}

	public static boolean hasPlayerTeam(String uuid) {

		if (NameTags.getInstance().getConfig().getBoolean("MySQL.Enabled") == true) {

			if (PlayerManager.hasPlayer(uuid)) {
				return true;
			} else {
				return false;
			}

		} else {

			if (NameTags.getInstance().players.contains("Players." + uuid)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Takes the player out of the member list of every team, whether group or personal. Errors in
	 * the personal-team loop are not printed.
	 */
	public static void removePlayerTeam(Player p) {
		for (String group : teams.keySet()) {
			try {
				if (teams.get(group).hasPlayer(p)) {
					teams.get(group).removeMember(p);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		for (String player : pteams.keySet()) {
			try {
				if (pteams.get(player).hasPlayer(p)) {
					pteams.get(player).removeMember(p);
				}
			} catch (Exception e) {

			}
		}
	}

	public static void removePlayerTeam() {
		for (Player p : Bukkit.getOnlinePlayers()) {
			removePlayerTeam(p);
		}
	}

	/**
	 * Calls remove() on every cached team but leaves the maps untouched. loadGroups clears them
	 * right afterwards.
	 */
	public static void removeTeams() {
		for (String group : teams.keySet()) {
			try {
				teams.get(group).remove();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		for (String player : pteams.keySet()) {
			try {
				pteams.get(player).remove();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void removeTeams(Player p) {
		for (String group : teams.keySet()) {
			try {
				teams.get(group).remove(p);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		for (String player : pteams.keySet()) {
			try {
				pteams.get(player).remove(p);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns a new list, so changing it does not touch the groups map.
	 */
	public static ArrayList<String> getGroups() {
		ArrayList<String> output = new ArrayList<>();
		for (String s : groups.keySet()) {
			output.add(s);
		}
		return output;
	}

	/**
	 * An unknown group yields "" rather than null.
	 */
	public static String getPermission(String group) {
		if (groups.containsKey(group)) {
			return groups.get(group);
		} else {
			return "";
		}

	}

	/**
	 * Returns the untranslated text, so any '&' color codes are still in place.
	 */
	public static String getPrefix(String group) {
		if (prefixe.containsKey(group)) {
			return prefixe.get(group);
		}

		return "";
	}

	public static String getSuffix(String group) {
		if (suffixe.containsKey(group)) {
			return suffixe.get(group);
		} else {
			return "";
		}
	}
}
