package app.admin;

import java.util.ArrayList;

/**
 * Value snapshot of user counts plus weekly install data, with field-wise equality.
 */
public final class AdminStats {
    public final int activeUsers;
    public final int blockedUsers;
    public final int freeUsers;
    public final ArrayList installsByWeek;
    public final int totalUsers;
    public final int trialUsers;

    public AdminStats(int totalUsers, int activeUsers, int trialUsers, int blockedUsers, int freeUsers, ArrayList installsByWeek) {
        this.totalUsers = totalUsers;
        this.activeUsers = activeUsers;
        this.trialUsers = trialUsers;
        this.blockedUsers = blockedUsers;
        this.freeUsers = freeUsers;
        this.installsByWeek = installsByWeek;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AdminStats)) {
            return false;
        }
        AdminStats adminStats = (AdminStats) obj;
        // Equality needs all five counts equal and the lists equal element by element.
        return this.totalUsers == adminStats.totalUsers && this.activeUsers == adminStats.activeUsers && this.trialUsers == adminStats.trialUsers && this.blockedUsers == adminStats.blockedUsers && this.freeUsers == adminStats.freeUsers && this.installsByWeek.equals(adminStats.installsByWeek);
    }

    @Override
    public final int hashCode() {
        // The list hash is added, not folded, after the combined hash of the five counts starting
        // from totalUsers times 31.
        return this.installsByWeek.hashCode() + util.HashCombiner.combine(this.freeUsers, util.HashCombiner.combine(this.blockedUsers, util.HashCombiner.combine(this.trialUsers, util.HashCombiner.combine(this.activeUsers, Integer.hashCode(this.totalUsers) * 31, 31), 31), 31), 31);
    }

    @Override
    public final String toString() {
        return "AdminStats(totalUsers=" + this.totalUsers + ", activeUsers=" + this.activeUsers + ", trialUsers=" + this.trialUsers + ", blockedUsers=" + this.blockedUsers + ", freeUsers=" + this.freeUsers + ", installsByWeek=" + this.installsByWeek + ")";
    }
}
