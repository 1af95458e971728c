package unnamed;

import java.util.concurrent.Executors;

public final class AppExecutors extends CommonHelpers {
    public static volatile AppExecutors instance;
    public final Object executor;

    // O tipo 1 cria o pool de trabalho; qualquer outro tipo envolve uma instância do tipo 1
    public AppExecutors(int type) {
        super();
        if (type == 1) {
            this.executor = Executors.newFixedThreadPool(4, new WorkerThreadFactory());
            return;
        }
        this.executor = new AppExecutors(1);
    }

    // Retorna a instância única, criada sob demanda
    public static AppExecutors getInstance() {
        if (instance != null) {
            return instance; 
        }
        // Double-checked locking. The field is volatile so other threads see a fully constructed
        // instance.
        synchronized (AppExecutors.class) {
            if (instance == null) {
                instance = new AppExecutors(0);
            }
        }
        return instance;
    }
}
