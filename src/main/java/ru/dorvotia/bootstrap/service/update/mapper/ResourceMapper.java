package ru.dorvotia.bootstrap.service.update.mapper;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import ru.dorvotia.bootstrap.service.update.exception.ResourceFileException;
import ru.dorvotia.bootstrap.util.ProgramUtils;
import ru.dorvotia.util.JsonUtils;

/**
 * Класс-маппер расположения файлов ресурса.
 * Простое хранилище расположений файлов ресурса и их данных
 * (хеш, размер, данные).
 */
public class ResourceMapper {

    @Getter
    private final Path path;

    /**
     * Дескриптор маппера, по нему происходит называние файлов маппера.
     */
    @Getter
    private final String id;

    /**
     * Данные файлов.
     */
    @Getter
    private List<ResourceMapperEntry> entries = new ArrayList<>();

    /**
     * Конструктор.
     * @param id дескриптор маппера. По нему происходит называние файлов маппера.
     */
    public ResourceMapper(String id) {
        this.id = id;
        // For example, id "jre" gives <storage path>/store/mapper/jre.json.
        path = Paths.get(ProgramUtils.getStoragePath() + "/store/mapper/" + id + ".json");
    }

    /**
     * Обновляет данные маппера для указанного файла.
     * @param path путь к файлу.
     * @param data данные файла(хеш или размер).
     */
    public void put(Path path, Object data) {
        // Always appends. An older entry for the same path stays in the list, and contains then
        // matches either entry. Data is stored as its string form, so a long size 42 becomes "42".
        entries.add(
                ResourceMapperEntry.builder()
                .path(path)
                .data(String.valueOf(data))
                .build()
        );
    }

    /**
     * Проверяет на содержание указанного файла с указанными данными.
     * @param path путь к файлу.
     * @param data хеш или размер файла.
     * @return истина, если да.
     */
    public boolean contains(Path path, Object data) {
        // Compares string forms, so put(p, 42L) and contains(p, "42") match.
        return entries.stream()
                .filter(entry -> entry.getPath().equals(path))
                .anyMatch(entry -> entry.getData().equals(String.valueOf(data)));
    }

    /**
     * Записывает данные на файловый диск.
     * @throws ResourceFileException
     */
    public void writeToDisk() throws ResourceFileException {
        // The mapper directory may not exist on first run, and the JSON write below would fail
        // without it.
        if(!Files.exists(path.getParent())) {
            try {
                Files.createDirectories(path.getParent());
            } catch (IOException e) {
                throw new ResourceFileException(e);
            }
        }

        try {
            JsonUtils.getMapperDefault().writeValue(
                    path.toFile(),
                    entries
            );
        } catch (IOException e) {
            throw new ResourceFileException(e);
        }
    }

    /**
     * Загружает данные из файла.
     * @throws ResourceFileException
     */
    public void readFromDisk() throws ResourceFileException {
        // With no file yet, the current entries (empty for a new mapper) are saved and kept. An
        // empty list makes CompressedResource report itself invalid.
        if(!Files.exists(path)) {
            writeToDisk();
            return;
        }

        try {
            // Replaces the whole list; entries added before this call are dropped.
            entries = JsonUtils.getMapperDefault().readValue(
                    path.toFile(),
                    new TypeReference<ArrayList<ResourceMapperEntry>>() { }
            );
        } catch (IOException e) {
            throw new ResourceFileException(e);
        }
    }
}
