/*
 * Jackson-serialized config holding a list of process entries, bound to store/game-bootstrap.json
 * under the program storage path; the list stays empty until it is read from disk or set.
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
public class GameBoostrapConfig extends AbstractConfig {

	@JsonProperty
	private List<ProcessData> processes = new ArrayList<>();

	public GameBoostrapConfig() {
		super(Paths.get(ProgramUtils.getStoragePath() + "/store/game-bootstrap.json"));
	}

}
