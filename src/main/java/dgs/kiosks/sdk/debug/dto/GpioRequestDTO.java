package dgs.kiosks.sdk.debug.dto;

/**
 * Request of the debug API's "gpio": forces switch {@code id} to {@code value}.
 */
public class GpioRequestDTO {
	private int id;
	private boolean value;

	public int getId() {
		return id;
	}

	public boolean isValue() {
		return value;
	}
}
