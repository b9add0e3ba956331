/*
 * Runs one pass over three library services in a fixed order, then shuts down. `noteDao` saves a
 * `Note` and reads it back by the id that save wrote into it. `currentService` supplies this
 * instance's name, which `serviceCenter` is polled with until the registry knows it.
 * `licenseService` then reports verification and the licence in force.
 */
package com.seltetix.msre.example;

import com.alibaba.fastjson.JSONObject;
import com.seltetix.msre.common.model.Result;
import com.seltetix.msre.database.core.intf.GenericDao;
import com.seltetix.msre.guardian.core.CurrentService;
import com.seltetix.msre.guardian.core.Service;
import com.seltetix.msre.guardian.guarder.LicenseService;
import com.seltetix.msre.starter.http.core.ServiceCenter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * A caller of the library: saves and reads a note, finds itself through the registry, asks for the
 * licence, then stops.
 */
@SpringBootApplication(scanBasePackages = "com.seltetix.msre")
public class ExampleApplication implements CommandLineRunner {

    @Autowired
    private GenericDao<Note, Long> noteDao;

    @Autowired
    private CurrentService currentService;

    @Autowired
    private ServiceCenter serviceCenter;

    @Autowired
    private LicenseService licenseService;

    public static void main(String[] args) {
        // `SpringApplication.exit` closes the context once `run` returns and yields the exit code
        // that `System.exit` ends the JVM with.
        System.exit(SpringApplication.exit(SpringApplication.run(ExampleApplication.class, args)));
    }

    @Override
    public void run(String... args) throws Exception {
        Note note = new Note();
        note.setContent("hello from the example");
        noteDao.save(note);
        System.out.println("saved and read back: " + JSONObject.toJSONString(noteDao.get(Note.class, note.getId())));

        Service service = currentService.getService();
        System.out.println("registered as: " + service.getName() + " " + service.getInstance());
        Result found = serviceCenter.findService(Service.create(service.getName()));
        // Registration can lag behind startup, so the lookup is retried up to 50 more times, 100
        // ms apart, which is about five seconds. After that the last result is printed whether or
        // not it succeeded.
        for (int i = 0; i < 50 && found.isFailed(); i++) {
            Thread.sleep(100);
            found = serviceCenter.findService(Service.create(service.getName()));
        }
        System.out.println("found through the registry: " + found.getMessage());

        System.out.println("licence verify: " + JSONObject.toJSONString(licenseService.verify()));
        System.out.println("licence in force: " + JSONObject.toJSONString(licenseService.getLicense()));
    }
}
