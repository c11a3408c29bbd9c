/*
 * Jackson-serialized config bound to store/launcher-bootstrap.json under the storage path, holding
 * a list of process entries and an alreadyUpdated flag.
 */
package ru.dorvotia.bootstrap.config;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import ru.dorvotia.bootstrap.service.bootstrap.process.ProcessData;
import ru.dorvotia.bootstrap.util.ProgramUtils;

@Getter
@Setter
public class LauncherBoostrapConfig extends AbstractConfig {

	/**
	 * Stays false until a read from disk or the setter changes it.
	 */
	@JsonProperty
	private boolean alreadyUpdated = false;

	@JsonProperty
	private List<ProcessData> processes = new ArrayList<>();

	public LauncherBoostrapConfig() {
		super(Paths.get(ProgramUtils.getStoragePath() + "/store/launcher-bootstrap.json"));
	}

}
