/*
 * Declares the storage contract for player homes, with homes looked up by player UUID and home
 * name, plus bulk queries across all players. The one default method, getNextOrder, builds only on
 * getHomes.
 */
package CalnoVel.donutHomes.storage;

import CalnoVel.donutHomes.models.Home;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface IStorageHandler {
    void init();
    void saveHome(Home home);
    void deleteHome(UUID playerId, String name);
    void deleteAllHomes(UUID playerId);
    Home getHome(UUID playerId, String name);
    List<Home> getHomes(UUID playerId);
    /**
     * One past the player's highest order, so a new home comes last in their list.
     */
    default int getNextOrder(UUID playerId) {
        // Starting from zero gives a player with no homes order 1.
        int max = 0;
        for (Home home : getHomes(playerId)) {
            max = Math.max(max, home.getOrder());
        }
        return max + 1;
    }
    Map<UUID, List<Home>> getAllHomes();
    List<UUID> getAllPlayersWithHomes();
    int getTotalHomeCount();
    void close();
}
