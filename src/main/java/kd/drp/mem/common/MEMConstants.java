package kd.drp.mem.common;

/** Shared constants of the marketing-expense bill plug-ins (none is read yet). */
public interface MEMConstants {
}
