package rank.list;

/**
 * One row of a paged ranking page (the payload type of ActMingrenbang's message 28). The
 * leaderboard screens load whole ranking lists as StatisticsDetail and do not page them, so no
 * caller reads a member of it.
 */
public class RankItem {
}
