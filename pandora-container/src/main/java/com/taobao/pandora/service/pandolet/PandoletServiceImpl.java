package com.taobao.pandora.service.pandolet;

import com.taobao.middleware.logger.Logger;
import com.taobao.pandora.api.domain.Module;
import com.taobao.pandora.api.domain.ModuleState;
import com.taobao.pandora.api.service.Context;
import com.taobao.pandora.api.service.pandolet.Pandolet;
import com.taobao.pandora.api.service.pandolet.PandoletService;
import com.taobao.pandora.api.service.pandolet.RequestBuilder;
import com.taobao.pandora.api.service.pandolet.ResponseBuilder;
import com.taobao.pandora.common.ErrorCode;
import com.taobao.pandora.common.LoggerInit;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.service.loader.ModuleClassLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.PreDestroy;

/**
 * Implementation of the {@link PandoletService} Service.
 * 
 */
public class PandoletServiceImpl implements PandoletService {

    private static Logger                           logger           = LoggerInit.getLogger();

    private Context                                 context;

    /**
     * Maps a module name to its pandolets in registration order. It is a plain HashMap with no
     * locking.
     */
    private Map<String, List<PandoletWrapper>>      pandolets        = new HashMap<String, List<PandoletWrapper>>();

    /**
     * Once set it is never reset, so every later registration throws.
     */
    private boolean                                 registrationDone = false;

    /**
     * Do not allow registration further.
     */
    public void disallowRegistration() {
        this.registrationDone = true;
    }

    /**
     * Pre-destroy hook.
     *
     * @throws PandoraException If an error occured during shutdown Pandolets.
     */
    @PreDestroy
    public void stop() throws PandoraException {
        // Wrappers that were never initialized skip destroy, and a failing destroy is only logged,
        // so every module is still visited.
        for (String moduleName : pandolets.keySet()) {
            List<PandoletWrapper> modulePandolets = pandolets.get(moduleName);
            for (PandoletWrapper pandolet : modulePandolets) {
                pandolet.destroy();
                logger.info("PandoletService", "destroy pandolet {} in module {}",
                    pandolet.getPandoletClassName(), moduleName);
            }
        }
        // After this, findPandolet returns null and findPandolets returns an empty array for every
        // module.
        pandolets.clear();
    }

    /**
     * Register a pandolet for the module of the current thread's context class loader.
     * This method can only be called in PandoraService lifecycle callback methods
     *
     * @param className
     * @param properties
     * @throws PandoraException
     * @throws IllegalStateException if the method is called in other places
     */
    @Override
    public void registerPandolet(String className, Properties properties) throws PandoraException {
        // The module comes from the thread context class loader; it is null whenever that loader
        // is not a ModuleClassLoader.
        Module module = getCurrentModule();
        if (module == null) {
            throw new IllegalStateException(
                "this method must be called within PandoraService lifecycle callback methods");
        }
        registerPandolet(module, className, properties);
    }

    /**
     * Find pandolet in invokable Pandolet repository.
     *
     * @param moduleName
     * @param pandoletName
     * @return pandolet regarded as a wrapper
     */
    @Override
    public Pandolet findPandolet(String moduleName, String pandoletName) {
        // Matches the name each pandolet reports, not its class name, and the first match in
        // registration order wins. pandoletName must not be null.
        List<PandoletWrapper> modulePandolets = pandolets.get(moduleName);
        if (modulePandolets == null || modulePandolets.isEmpty()) {
            return null;
        }
        for (PandoletWrapper pandolet : modulePandolets) {
            if (pandoletName.equals(pandolet.getName())) {
                logger.info("PandoletService", "found pandolet {} from module {}", pandoletName,
                    moduleName);
                return pandolet;
            }
        }
        return null;
    }

    /**
     * Get an array of all pandolets in the given module
     *
     * @param moduleName
     * @return array of pandolets
     */
    @Override
    public Pandolet[] findPandolets(String moduleName) {
        List<PandoletWrapper> modulePandolets = pandolets.get(moduleName);
        if (modulePandolets == null || modulePandolets.isEmpty()) {
            return new Pandolet[0];
        }
        // Returns a new array, so changing it does not affect the repository.
        return modulePandolets.toArray(new Pandolet[modulePandolets.size()]);
    }

    /**
     * Create a builder for {@code PandoletRequest} objects used in later Pandolet execution.
     *
     * @return RequestBuilder object
     */
    @Override
    public RequestBuilder createRequestBuilder() {
        return new PandoletRequestBuilder();
    }

    /**
     * Create a builder for {@code PandoletResponse} objects used by Pandolet {@code execute()}
     * methods to return values to callers.
     *
     * @return ResponseBuilder object
     */
    @Override
    public ResponseBuilder createResponseBuilder() {
        return new PandoletResponseBuilder();
    }

    /**
     * Register pandolet in the invokable Pandolet repository.
     *
     * @param module
     * @param className
     * @param properties
     * @throws com.taobao.pandora.common.exception.PandoraException
     */
    public void registerPandolet(Module module, String className, Properties properties)
                                                                                        throws PandoraException {
        // A null module skips this log line and is rejected by the state check below.
        if (module != null) {
            logger.info("PandoletService", "register pandolet {} for module {}", className,
                module.getName());
        }
        // This is checked before the module state, so after disallowRegistration even a deploying
        // module is refused.
        if (registrationDone) {
            logger.error("PandoletService", ErrorCode.CAN_NOT_REGISTER_PANDOLET.getCode(),
                "cannot register pandolet further");
            throw new IllegalStateException("cannot register pandolet further.");
        }
        // Only a module in DEPLOYING state may register pandolets.
        if (module == null || module.getModuleState() != ModuleState.DEPLOYING) {
            logger
                .error("PandoletService", ErrorCode.CAN_NOT_REGISTER_PANDOLET.getCode(),
                    "cannot register pandolet {} to module {}", className, module);
            throw new IllegalStateException("cannot register pandolet " + className
                                            + " to module " + module);
        }
        String moduleName = module.getName();
        List<PandoletWrapper> modulePandolets = pandolets.get(moduleName);
        // The list is created on the first registration for the module.
        if (modulePandolets == null) {
            modulePandolets = new ArrayList<PandoletWrapper>();
            pandolets.put(moduleName, modulePandolets);
        }

        // Registering the same class twice in one module keeps a single wrapper. The new
        // properties are merged into the first Properties object, which is held by reference, and
        // matching keys are overwritten.
        PandoletWrapper existingPandolet = findPandolet(module, className);
        if (existingPandolet == null) {
            modulePandolets.add(new PandoletWrapper(module, className, this.context, properties));
        } else {
            PandoletConfigImpl pandoletConfig = existingPandolet.getPandoletConfig();
            pandoletConfig.addConfigs(properties);
        }
    }

    /**
     * Initialize all pandolets that belong to the given module.
     *
     * @param moduleName
     * @throws PandoraException if an error occurs.
     */
    public void initPandolets(String moduleName) throws PandoraException {
        List<PandoletWrapper> modulePandolets = pandolets.get(moduleName);
        if (modulePandolets == null) {
            return;
        }
        for (PandoletWrapper pandolet : modulePandolets) {
            // The wrapper ignores this argument and uses its own config. Init runs at most once
            // per wrapper. The first failure throws and ends the loop, so the remaining pandolets
            // stay uninitialized.
            pandolet.init(PandoletConfigImpl.NULL);
            logger.info("PandoletService", "init pandolet {} in module {}", pandolet.getName(),
                moduleName);
        }
    }

    /**
     * Find a registered pandolet of the given module by its class name.
     *
     * @param module
     * @param className
     * @return wrapper by reference
     */
    PandoletWrapper findPandolet(Module module, String className) {

        // Matches by class name, unlike the public lookup, which matches by pandolet name.
        List<PandoletWrapper> modulePandolets = pandolets.get(module.getName());
        if (modulePandolets == null || modulePandolets.isEmpty()) {
            return null;
        }
        for (PandoletWrapper pandoletWrapper : modulePandolets) {
            if (className.equals(pandoletWrapper.getPandoletClassName())) {
                return pandoletWrapper;
            }
        }
        return null;
    }

    /**
     * Get current executing module
     *
     * @return current module
     */
    private Module getCurrentModule() {
        ClassLoader tccl = Thread.currentThread().getContextClassLoader();
        String moduleName = tccl instanceof ModuleClassLoader ? ((ModuleClassLoader) tccl)
            .getModuleName() : null;
        // setContext must have been called before this runs.
        return moduleName != null ? context.getModule(moduleName) : null;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
