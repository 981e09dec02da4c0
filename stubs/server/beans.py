# Stand-in server helper: lists the app bean fields (beans.txt) that the server shapes its replies by.
# Run from the repo root: python3 stubs/server/beans.py $(find src/main/java/com/selrovia/hospital -name "*.java" | sort) > stubs/server/src/main/resources/beans.txt
import re,sys,os
# generate bean field specs: "Outer.Inner f:t ..." per class
TYP={'String':'s','int':'i','Integer':'i','short':'i','long':'l','Long':'l','float':'f','Float':'f','double':'f','Double':'f','boolean':'b','Boolean':'b','Date':'d','java.util.Date':'d'}
out=[]
for path in sys.argv[1:]:
    src=open(path,encoding='utf-8').read()
    src=re.sub(r'/\*.*?\*/','',src,flags=re.S); src=re.sub(r'//[^\n]*','',src)
    outer=os.path.basename(path)[:-5]
    # walk braces to know class nesting; only collect fields at class-body depth
    stack=[]; depth=0; i=0; buf=''
    tokens=re.split(r'([{};])',src)
    cur=[]  # stack of (name, depth)
    fields={}
    pending=''
    for t in tokens:
        if t=='{':
            m=re.search(r'\b(class|enum|interface)\s+(\w+)',pending)
            depth+=1
            if m and not re.search(r'\)\s*$',pending.strip()) :
                cur.append((m.group(2),depth)); fields[m.group(2)]=[]
            pending=''
        elif t=='}':
            if cur and cur[-1][1]==depth: cur.pop()
            depth-=1; pending=''
        elif t==';':
            if cur and cur[-1][1]==depth:
                d=pending.strip()
                if '(' not in d.split('=')[0] and not re.search(r'\bstatic\b',d) or re.search(r'\bstatic\b',d) and False:
                    d=d.split('=')[0].strip()
                    d=re.sub(r'@\w+(\([^)]*\))?','',d)
                    d=re.sub(r'\b(public|private|protected|final|transient|volatile)\b','',d).strip()
                    m=re.match(r'([\w.<>, \[\]]+?)\s+(\w+)$',d)
                    if m:
                        ty=m.group(1).replace(' ',''); nm=m.group(2)
                        if ty in TYP: code=TYP[ty]
                        else:
                            lm=re.match(r'(?:List|ArrayList)<([\w.]+)>$',ty)
                            if lm:
                                it=lm.group(1).split('.')[-1]
                                code='a'+TYP[it] if it in TYP else 'a:'+it
                            elif re.match(r'^[\w.]+$',ty): code='o:'+ty.split('.')[-1]
                            else: code=None
                        if code: fields[cur[-1][0]].append(nm+'='+code)
            pending=''
        else: pending+=t
    beanfile=('/bean/' in path or '/model/' in path)
    for c,f in fields.items():
        if c==outer and not beanfile: continue
        if f: out.append((outer+'.'+c if c!=outer else c)+' '+' '.join(f))
print('\n'.join(out))
