package elm327;

/**
 * A byte link to the OBD adapter. write sends a whole command; read waits up to timeoutMs for
 * whatever bytes arrive and returns their count, 0 when none came.
 */
public interface Transport {

  int write(byte[] data);

  int read(byte[] buffer, int timeoutMs);
}
