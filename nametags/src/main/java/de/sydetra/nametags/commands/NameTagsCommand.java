/*
 * Handles the /nametags command: it branches on how many arguments there are and what the first
 * one says, then reloads, shows help, lists or describes groups, or adds, edits and removes group
 * and player name tags. Each branch that changes data writes through GroupManager/PlayerManager
 * when the config flag "MySQL.Enabled" is true. Otherwise it writes into the plugin's
 * groups/players configuration and saves it. It then calls reload, and the existence checks read
 * ScoreboardUtils.groups and ScoreboardUtils.hasPlayerTeam rather than the storage itself. Player
 * entries are keyed by the UUID that UUIDFetcher resolves from the typed name, so every player
 * subcommand fails when that lookup gives nothing.
 */
package de.sydetra.nametags.commands;

import de.sydetra.nametags.NameTags;
import de.sydetra.nametags.mysql.GroupManager;
import de.sydetra.nametags.mysql.PlayerManager;
import de.sydetra.nametags.scoreboard.ScoreboardUtils;
import de.sydetra.nametags.utils.UUIDFetcher;

import java.util.Objects;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Bukkit calls this executor for each use of the command; it keeps no state of its own and reads
 * everything through NameTags.getInstance() and the static members of ScoreboardUtils.
 */
public class NameTagsCommand implements CommandExecutor {

	/**
	 * The branches are tested in a fixed order: exactly one argument, then exactly two, then the
	 * final length >= 1 test, which by then only sees three or more. So "addplayer Steve" with two
	 * arguments reaches the two-argument branch and gets "Wrong Usage", even though the code below
	 * treats the prefix and suffix as optional.
	 */
	public boolean onCommand(CommandSender cs, Command cmd, String label, String[] args) {

		if (args.length == 1) {
			if (args[0].equalsIgnoreCase("reload")) {

				// Operators pass even without the permission node.
				if (cs.hasPermission("nametags.reload") || cs.isOp()) {

					NameTags.getInstance().reload();

					cs.sendMessage(NameTags.prefix + "You success reloaded NameTags v"
							+ NameTags.getInstance().getDescription().getVersion() + " by Nightowl.");

				} else {
					cs.sendMessage(NameTags.r_prefix + "You don't have enough Permissions");
				}

			} else if (args[0].equalsIgnoreCase("help")) {
				// Help is sent to every sender; no permission is checked.
				cs.sendMessage(NameTags.prefix + "Help Page");
				cs.sendMessage(NameTags.prefix + "/nametags reload | Reloads the Plugin");
				cs.sendMessage(NameTags.prefix
						+ "/nametags addgroup <Name> <Permission> <Prefix> <Suffix> | Add a Group");
				cs.sendMessage(NameTags.prefix + "/nametags removegroup <Name> | Remove a Group");
				cs.sendMessage(NameTags.prefix + "/nametags addplayer <Name> <Prefix> <Suffix> | Set a Player NameTag");
				cs.sendMessage(NameTags.prefix + "/nametags removeplayer <Name>");
				cs.sendMessage(NameTags.prefix
						+ "/nametags editgroup <Name> <NewPermission> <NewPrefix> <NewSuffix> | Edit a Group");
				cs.sendMessage(NameTags.prefix + "/nametags editplayer <Name> <NewPrefix> <NewSuffix> | Edit a Player");
				cs.sendMessage(NameTags.prefix + "/nametags groups | Shows all Groups");
				cs.sendMessage(NameTags.prefix + "/nametags groupinfo <Name> | Shows Information from a Group");

			} else if (args[0].equalsIgnoreCase("groups")) {
				if (cs.hasPermission("nametags.group.get") || cs.isOp()) {

					String output = "";

					// The size check guards the substring below: on an empty map, output is "" and
					// substring(0, -2) would throw.
					if (ScoreboardUtils.groups.size() >= 1) {
						for (String group : ScoreboardUtils.groups.keySet())
							output = output + "§6" + group + "§7, ";

						// Cuts off the trailing "§7, " separator's last two characters, e.g.
						// "§6Admin§7, §6VIP§7, " becomes "§6Admin§7, §6VIP§7".
						output = output.substring(0, output.length() - 2);
					}
					cs.sendMessage(NameTags.prefix + "Groups: " + output);
				} else {
					cs.sendMessage(NameTags.r_prefix + "You don't have enough Permissions");
				}
			} else {
				cs.sendMessage(NameTags.r_prefix + "Wrong Usage! Type \"/nametags help\" to get the help page.");
			}

		} else if (args.length == 2) {

			if (args[0].equalsIgnoreCase("removegroup")) {
				if (cs.hasPermission("nametags.group.remove")) {

					// The group key must match in case, because containsKey does an exact lookup
					// even though the subcommand word itself is matched ignoring case.
					if (ScoreboardUtils.groups.containsKey(args[1])) {

						if (NameTags.getInstance().getConfig().getBoolean("MySQL.Enabled")) {

							GroupManager.removeGroup(args[1]);

						} else {
							// Setting the path to null removes the whole group section from the
							// configuration before it is saved.
							NameTags.getInstance().groups.set("Groups." + args[1], null);
							NameTags.getInstance().saveGroups();
						}
						// Reload comes after the write, so the next existence check made through
						// ScoreboardUtils sees the removal.
						NameTags.getInstance().reload();
						cs.sendMessage(NameTags.prefix + "You success removed the Group " + args[1] + ".");
					} else {
						cs.sendMessage(NameTags.r_prefix + "The Group " + args[1] + " does not exist!");
					}

				} else {
					cs.sendMessage(NameTags.r_prefix + "You don't have enough Permissions!");
				}
			} else if (args[0].equalsIgnoreCase("removeplayer")) {
				if (cs.hasPermission("nametags.player.remove")) {

					// A failed lookup becomes "" rather than null, so the isEmpty test below is
					// the "unknown player" case.
					String uuid = Objects.toString(UUIDFetcher.getUUID(args[1]), "");

					if (!uuid.isEmpty()) {

						// Only players that already have their own entry can be removed; a name
						// that resolves but has no entry gets the "does not have" message.
						if (ScoreboardUtils.hasPlayerTeam(uuid)) {

							if (NameTags.getInstance().getConfig().getBoolean("MySQL.Enabled")) {

								PlayerManager.removePlayer(uuid);

							} else {
								NameTags.getInstance().players.set("Players." + uuid, null);
								NameTags.getInstance().savePlayers();
							}

							NameTags.getInstance().reload();
							cs.sendMessage(NameTags.prefix + "You success removed the Player " + args[1] + ".");

						} else {
							cs.sendMessage(NameTags.r_prefix + args[1]
									+ " does not have a specified Player prefix/suffix!");
						}
					} else {
						cs.sendMessage(NameTags.r_prefix + args[1] + " is not on the Mojang Servers.");
					}

				} else {
					cs.sendMessage(NameTags.r_prefix + "You don't have enough Permissions!");
				}
			} else if (args[0].equalsIgnoreCase("groupinfo")) {
				if (cs.hasPermission("nametags.group.info") || cs.isOp()) {
					String group = args[1];

					if (ScoreboardUtils.groups.containsKey(group)) {
						String perm = "";
						String prefix = "";
						String suffix = "";

						// The permission comes from the in-memory map, while prefix and suffix are
						// read from storage below.
						perm = ScoreboardUtils.groups.get(group);

						if (NameTags.getInstance().getConfig().getBoolean("MySQL.Enabled")) {

							prefix = GroupManager.getPrefix(group);
							suffix = GroupManager.getSuffix(group);

						} else {

							prefix = NameTags.getInstance().groups.getString("Groups." + group + ".Prefix");
							suffix = NameTags.getInstance().groups.getString("Groups." + group + ".Suffix");

						}

						// A missing prefix or suffix stays null and prints as "null"; present
						// values have '&' codes turned into '§' codes, e.g. "&c[Admin]" becomes
						// "§c[Admin]".
						if (prefix != null)
							prefix = ChatColor.translateAlternateColorCodes('&', prefix);

						if (suffix != null)
							suffix = ChatColor.translateAlternateColorCodes('&', suffix);

						cs.sendMessage(NameTags.prefix + "--------------------------------");
						cs.sendMessage(NameTags.prefix + "Group: §6" + group);
						cs.sendMessage(NameTags.prefix + "Permission: §6" + perm);
						cs.sendMessage(NameTags.prefix + "Prefix: " + prefix);
						cs.sendMessage(NameTags.prefix + "Suffix: " + suffix);
						cs.sendMessage(NameTags.prefix + "--------------------------------");

					} else {
						cs.sendMessage(NameTags.r_prefix + "The Group " + args[1] + " does not exists!");
					}

				} else {
					cs.sendMessage(NameTags.r_prefix + "You don't have enough Permissions!");
				}
			} else {
				cs.sendMessage(NameTags.r_prefix + "Wrong Usage! Type \"/nametags help\" to get the help page.");
			}

		} else if (args.length >= 1) {

			if (args[0].equalsIgnoreCase("addplayer")) {
				if (cs.hasPermission("nametags.player.add") || cs.isOp()) {

					String player = args[1];
					String uuid = null;

					if (player != null)
						uuid = Objects.toString(UUIDFetcher.getUUID(player), null);
					else
						uuid = null;

					if (uuid != null) {

						// Adding is refused when the player already has an entry; editplayer is
						// the way to change one.
						if (!ScoreboardUtils.hasPlayerTeam(uuid)) {

							String prefix = "", suffix = "";

							// Command arguments are split on spaces, so "_" stands in for a space:
							// a lone "_" means an empty prefix, and otherwise every underscore is
							// replaced, e.g. "&7[VIP]_" becomes "&7[VIP] ". The replaceAll pattern
							// "_" has no regex meaning, so it matches literally.
							if (args.length >= 3)
								if (args[2].equalsIgnoreCase("_")) {
									prefix = "";
								} else {
									prefix = args[2].replaceAll("_", " ");
								}

							// With exactly three arguments the suffix stays "" and the entry is
							// stored with no suffix.
							if (args.length >= 4)
								if (args[3].equalsIgnoreCase("_")) {
									suffix = "";
								} else {
									suffix = args[3].replaceAll("_", " ");
								}

							if (NameTags.getInstance().getConfig().getBoolean("MySQL.Enabled")) {

								// The typed name is stored next to the UUID along with the prefix
								// and suffix.
								PlayerManager.addPlayer(uuid, player, prefix, suffix);

							} else {

								// The file layout is Players.<uuid>.Name/Prefix/Suffix, the same
								// paths removeplayer clears as one section.
								NameTags.getInstance().players.set("Players." + uuid + ".Name", player);
								NameTags.getInstance().players.set("Players." + uuid + ".Prefix", prefix);
								NameTags.getInstance().players.set("Players." + uuid + ".Suffix", suffix);
								NameTags.getInstance().savePlayers();

							}

							NameTags.getInstance().reload();
							cs.sendMessage(NameTags.prefix + "You success added the Player " + player + ".");

						} else {
							cs.sendMessage(NameTags.r_prefix
									+ "The Player "
									+ player
									+ " already exists! To edit the Player type /nametags editplayer <Name> <NewPrefix> <NewSuffix>");
						}
					} else {
						cs.sendMessage(NameTags.r_prefix + args[1] + " is not on the Mojang Servers.");
					}

				} else {
					cs.sendMessage(NameTags.r_prefix + "You don't have enough Permissions!");
				}
			} else if (args[0].equalsIgnoreCase("editplayer")) {
				if (cs.hasPermission("nametags.player.edit") || cs.isOp()) {

					String player = args[1];
					String uuid = null;

					if (player != null)
						uuid = Objects.toString(UUIDFetcher.getUUID(player), null);
					else
						uuid = null;

					if (uuid != null) {

						if (ScoreboardUtils.hasPlayerTeam(uuid)) {

							if (NameTags.getInstance().getConfig().getBoolean("MySQL.Enabled")) {

								// The name is written on every edit, so the stored name follows
								// whatever spelling was typed this time.
								PlayerManager.setName(uuid, player);
								// Each braceless outer if holds its inner if/else as a whole, so
								// an argument that is left out leaves the stored value untouched.
								if (args.length >= 3)
									if (args[2].equalsIgnoreCase("_")) {
										PlayerManager.setPrefix(uuid, "");
									} else {
										PlayerManager.setPrefix(uuid, args[2].replaceAll("_", " "));
									}

								if (args.length >= 4)
									if (args[3].equalsIgnoreCase("_")) {
										PlayerManager.setSuffix(uuid, "");
									} else {
										PlayerManager.setSuffix(uuid, args[3].replaceAll("_", " "));
									}

							} else {

								// The file path mirrors the MySQL path: the name is always
								// written, and prefix and suffix only when they are given, before
								// one save at the end.
								NameTags.getInstance().players.set("Players." + uuid + ".Name", player);
								if (args.length >= 3)
									if (args[2].equalsIgnoreCase("_")) {
										NameTags.getInstance().players.set("Players." + uuid + ".Prefix", "");
									} else {
										NameTags.getInstance().players.set("Players." + uuid + ".Prefix",
												args[2].replaceAll("_", " "));
									}

								if (args.length >= 4)
									if (args[3].equalsIgnoreCase("_")) {
										NameTags.getInstance().players.set("Players." + uuid + ".Suffix", "");
									} else {
										NameTags.getInstance().players.set("Players." + uuid + ".Suffix",
												args[3].replaceAll("_", " "));
									}
								NameTags.getInstance().savePlayers();
							}

							NameTags.getInstance().reload();
							cs.sendMessage(NameTags.prefix + "You success added the Player " + player + ".");

						} else {
							cs.sendMessage(NameTags.r_prefix
									+ "The Player "
									+ player
									+ " is not specified! To add the Player type /nametags addplayer <Name> <Prefix> <Suffix>");
						}
					} else {
						cs.sendMessage(NameTags.r_prefix + args[1] + " is not on the Mojang Servers.");
					}

				} else {
					cs.sendMessage(NameTags.r_prefix + "You don't have enough Permissions!");
				}
			} else if (args[0].equalsIgnoreCase("addgroup")) {
				if (cs.hasPermission("nametags.group.add") || cs.isOp()) {

					// For groups the arguments shift by one: args[2] is the permission, args[3]
					// the prefix and args[4] the suffix.
					String group = args[1];

					if (!ScoreboardUtils.groups.containsKey(group)) {
						String perm = "";
						String prefix = "";
						String suffix = "";

						// The permission is taken verbatim; unlike prefix and suffix, underscores
						// in it are not turned into spaces.
						if (args.length >= 3)
							perm = args[2];

						if (args.length >= 4)
							if (args[3].equalsIgnoreCase("_")) {
								prefix = "";
							} else {
								prefix = args[3].replaceAll("_", " ");
							}

						if (args.length >= 5)
							if (args[4].equalsIgnoreCase("_")) {
								suffix = "";
							} else {
								suffix = args[4].replaceAll("_", " ");
							}

						if (NameTags.getInstance().getConfig().getBoolean("MySQL.Enabled")) {

							GroupManager.addGroup(group, perm, prefix, suffix);

						} else {

							// A new group is stored as Groups.<name>.Permission/Prefix/Suffix, and
							// missing arguments are saved as empty strings.
							NameTags.getInstance().groups.set("Groups." + group + ".Permission", perm);
							NameTags.getInstance().groups.set("Groups." + group + ".Prefix", prefix);
							NameTags.getInstance().groups.set("Groups." + group + ".Suffix", suffix);
							NameTags.getInstance().saveGroups();

						}

						NameTags.getInstance().reload();
						cs.sendMessage(NameTags.prefix + "You success added the Group " + group + ".");
					} else {
						cs.sendMessage(NameTags.r_prefix
								+ "The Group "
								+ group
								+ " already exists! To edit the Group type /nametags editgroup <Name> <NewPermission> <NewPrefix> <NewSuffix>");
					}

				} else {
					cs.sendMessage(NameTags.r_prefix + "You don't have enough Permissions!");
				}
			} else if (args[0].equalsIgnoreCase("editgroup")) {
				if (cs.hasPermission("nametags.group.edit") || cs.isOp()) {

					String group = args[1];

					if (ScoreboardUtils.groups.containsKey(group)) {

						if (NameTags.getInstance().getConfig().getBoolean("MySQL.Enabled")) {

							// Only the fields that are supplied are changed, so "editgroup VIP
							// vip.perm" updates the permission and keeps the old prefix and
							// suffix.
							if (args.length >= 3)
								GroupManager.setPermission(group, args[2]);
							if (args.length >= 4)
								if (args[3].equalsIgnoreCase("_")) {
									GroupManager.setPrefix(group, "");
								} else {
									GroupManager.setPrefix(group, args[3].replaceAll("_", " "));
								}
							if (args.length >= 5)
								if (args[4].equalsIgnoreCase("_")) {
									GroupManager.setSuffix(group, "");
								} else {
									GroupManager.setSuffix(group, args[4].replaceAll("_", " "));
								}

						} else {

							// The file branch writes the same optional fields as the MySQL branch,
							// then saves once.
							if (args.length >= 3)
								NameTags.getInstance().groups.set("Groups." + group + ".Permission", args[2]);
							if (args.length >= 4)
								if (args[3].equalsIgnoreCase("_")) {
									NameTags.getInstance().groups.set("Groups." + group + ".Prefix", "");
								} else {
									NameTags.getInstance().groups.set("Groups." + group + ".Prefix",
											args[3].replaceAll("_", " "));
								}
							if (args.length >= 5)
								if (args[4].equalsIgnoreCase("_")) {
									NameTags.getInstance().groups.set("Groups." + group + ".Suffix", "");
								} else {
									NameTags.getInstance().groups.set("Groups." + group + ".Suffix",
											args[4].replaceAll("_", " "));
								}
							NameTags.getInstance().saveGroups();

						}

						// Reload runs after either storage path so the groups map reflects the
						// edited permission.
						NameTags.getInstance().reload();
						cs.sendMessage(NameTags.prefix + "You success added the Group " + group + ".");
					} else {
						cs.sendMessage(NameTags.r_prefix
								+ "The Group "
								+ group
								+ " does not exists! To add the Group type /nametags addgroup <Name> <Permission> <Prefix> <Suffix>");
					}

				} else {
					cs.sendMessage(NameTags.r_prefix + "You don't have enough Permissions!");
				}
			} else {
				cs.sendMessage(NameTags.r_prefix + "Wrong Usage! Type \"/nametags help\" to get the help page.");
			}

		} else {
			// Reached only when no arguments are given at all.
			cs.sendMessage(NameTags.r_prefix + "Wrong Usage! Type \"/nametags help\" to get the help page.");
		}

		// Always returning true means Bukkit never adds its own usage message; every error is
		// reported by the messages above.
		return true;
	}
}
